/*
 * Service-side handler for incoming IPC messages. Message 3 shuts the service down; message 1 with
 * a reply target starts one captcha fetch on the service executor; anything else is dropped. The
 * first start request, valid or not, sets the process-wide started flag, and later starts or bad
 * input get an immediate error reply.
 */
package eu.lanlenor.authtest;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

public final class ServiceMessageHandler implements Handler.Callback {
    public final ColdCaptchaService service;

    public ServiceMessageHandler(ColdCaptchaService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // only messages from this app's own process are served
        if (!service.ready || msg.sendingUid != Process.myUid()) {
            return true;
        }
        if (msg.what == 3) {
            service.shutdown();
            return true;
        }
        if (msg.what != 1 || msg.replyTo == null) {
            return true;
        }
        var data = msg.getData();
        var key = data.getString("key");
        var action = data.getString("action");
        // compareAndSet runs first, so even a request rejected for its key or action consumes the
        // flag.
        if (!ColdCaptchaService.started.compareAndSet(false, true)
                || key == null
                        || !key.matches("[A-Za-z0-9_-]{20,100}")
                        || (!"signup".equals(action) && !"password_reset".equals(action))) {
            service.replyWithResult(msg.replyTo, null, "Проверката не се обнови. Отвори Настройки на телефона → Приложения → DABG → Принудително спиране, после отвори DABG отново. Не изтривай данните.");
            return true;
        }
        var replyTo = msg.replyTo;
        service.executor.execute(new CaptchaTask(service, key, action, replyTo));
        return true;
    }
}
