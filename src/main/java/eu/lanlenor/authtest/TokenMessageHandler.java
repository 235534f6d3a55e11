/*
 * Client-side reply handler that settles the shared future from the service's message 2 and then
 * runs the completion callback. Other message codes return false so default handling still
 * applies.
 */
package eu.lanlenor.authtest;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import callback.CompletionCallback;

public final class TokenMessageHandler implements Handler.Callback {
    public final CompletableFuture<String> future;
    public final CompletionCallback completion;

    public TokenMessageHandler(CompletableFuture<String> future, CompletionCallback completion) {
        this.future = future;
        this.completion = completion;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 2) {
            return false;
        }
        var data = msg.getData();
        var token = data.getString("token");
        // A token is accepted only when it is 1 to 12000 characters long. Otherwise the future
        // fails with the reply's error text, or with the default message when the bundle holds no
        // error string.
        if (token == null || token.isEmpty() || token.length() > 12000) {
            future.completeExceptionally(new IOException(data.getString("error", "Проверката не се обнови. Отвори Настройки на телефона → Приложения → DABG → Принудително спиране, после отвори DABG отново. Не изтривай данните.")));
        } else {
            future.complete(token);
        }
        completion.run();
        return true;
    }
}
