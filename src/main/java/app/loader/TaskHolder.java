package app.loader;

import android.content.BroadcastReceiver;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// Types of the recorded library code (not on the class path here):
/*
import app.broadcast.BroadcastSender;
import app.builder.MultiModeHandler;
import app.callbacks.StoreCallback;
import app.cronet.EventGroup;
import app.cronet.EventStore;
import app.cronet.RequestRunnable;
import app.cronet.UploadRequest;
import app.dispatch.MappingException;
import app.errors.VmException;
import app.feed.FeedResult;
import app.receiver.EventReceiver;
import app.text.DirectionHeuristics;
import app.text.DirectionAlgorithm;
import app.upload.BodySource;
import app.version.VersionInfo;
import app.vm.Registers;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.widget.c0_2;
import androidx.lifecycle.z_2;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.recaptcha.internal.A7;
import com.google.android.recaptcha.internal.B8;
import com.google.android.recaptcha.internal.D6;
import com.google.android.recaptcha.internal.F_2;
import com.google.android.recaptcha.internal.H_2;
import com.google.android.recaptcha.internal.I_2;
import com.google.android.recaptcha.internal.O9;
import com.google.android.recaptcha.internal.Q1_2;
import com.google.android.recaptcha.internal.Q2_2;
import com.google.android.recaptcha.internal.R0_2;
import com.google.android.recaptcha.internal.U3;
import com.google.android.recaptcha.internal.U_2;
import com.google.android.recaptcha.internal.X9;
import com.google.android.recaptcha.internal.Z7;
import com.google.android.recaptcha.internal.Z_2;
import com.google.android.recaptcha.internal.a_2;
import com.google.android.recaptcha.internal.GoogleCredentialCallback;
import com.google.android.recaptcha.internal.d1_2;
import com.google.android.recaptcha.internal.d9;
import com.google.android.recaptcha.internal.e8;
import com.google.android.recaptcha.internal.f3_2;
import com.google.android.recaptcha.internal.g7;
import com.google.android.recaptcha.internal.l0_2;
import com.google.android.recaptcha.internal.o9;
import com.google.android.recaptcha.internal.q8;
import com.google.android.recaptcha.internal.s5;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Optional;
import java.util.function.Function;
*/

/**
 * Holder of a target, a flag and a type. Type 6 is the authtest session snapshot (SessionStore.readSession:
 * target the StoredSession, running whether reading it failed); type 1 a first-strong BiDi
 * check; the static instance a registered local-broadcast receiver.
 */
public final class TaskHolder {
    public static TaskHolder instance;
    public Object target;
    public boolean running;
    public int type;

    public TaskHolder(Object obj, boolean initial, int i) {
        this.type = i;
        this.target = obj;
        this.running = initial;
    }

    public static void unregister(Context context) {
        TaskHolder taskHolder = instance;
        taskHolder.running = false;
        if (taskHolder.target != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver((BroadcastReceiver) instance.target);
        }
        instance.target = null;
    }

    // Recorded library code that R8 merged into this holder: Cronet's upload start, the
    // SignInHubActivity result observer, a serial handler executor and the reCAPTCHA bytecode VM
    // with its constructors. Those libraries are not on the class path here and no app code
    // reaches them through this class.
    /*
    @Override
    public void start() throws VmException, IOException {
        switch (this.type) {
            case 4:
                {
                    UploadRequest request = (UploadRequest) this.target;
                    BodySource body = request.body;
                    long length = ((BodySource) body.source).getLength();
                    request.contentLength = length;
                    EventStore store = request.store;
                    if (length == 0L) {
                        if (request.stream != null && request.closed.compareAndSet(false, true)) {
                            request.stream.close();
                        }
                        StoreCallback callback = new StoreCallback(27, store);
                        store.execute(new RequestRunnable(store, callback, 0), "");
                    } else {
                        if (length > 0L && length < 8192L) {
                            request.buffer = ByteBuffer.allocateDirect((int) length + 1);
                        } else {
                            request.buffer = ByteBuffer.allocateDirect(8192);
                        }
                        long contentLength = request.contentLength;
                        HttpURLConnection connection = request.connection;
                        if (contentLength > 0L) {
                            connection.setFixedLengthStreamingMode(contentLength);
                        } else {
                            connection.setChunkedStreamingMode(8192);
                        }
                        if (this.running) {
                            DismissListener2 listener = new DismissListener2(21, request);
                            request.post(new RequestRunnable(store, listener, 0), "");
                        } else {
                            request.state.set(1);
                            body.start(request);
                        }
                    }
                    return;
                }
            default:
                {
                    boolean initialized = this.running;
                    String message = B8.a("");
                    if (!initialized) {
                        try {
                            HashMap map = R0_2.a;
                            FeedResult builder = new FeedResult(4);
                            builder.put(o9.zza, Q2_2.f(A7.s));
                            builder.put(o9.zzb, D6.a(0L));
                            builder.put(o9.zzc, D6.a(1L));
                            builder.put(o9.zzd, D6.a(2L));
                            builder.put(o9.zze, D6.a(3L));
                            builder.put(o9.zzf, D6.a(4L));
                            builder.put(o9.zzg, D6.a(7L));
                            builder.put(o9.zzh, D6.a(-1L));
                            builder.put(o9.zzi, D6.a(-2L));
                            builder.put(o9.zzj, Q2_2.f(g7.b));
                            builder.put(o9.zzk, Q2_2.f(g7.d));
                            builder.put(o9.zzl, Q2_2.f(g7.j));
                            builder.put(o9.zzm, Q2_2.f(g7.k));
                            builder.put(o9.zzn, Q2_2.f(g7.n));
                            builder.put(o9.zzo, Q2_2.f(A7.n));
                            builder.put(o9.zzp, Q2_2.f(g7.f));
                            builder.put(o9.zzq, Q2_2.f(g7.g));
                            builder.put(o9.zzr, Q2_2.f(g7.h));
                            builder.put(o9.zzs, Q2_2.f(g7.i));
                            builder.put(o9.zzt, Q2_2.f(A7.h));
                            builder.put(o9.zzu, Q2_2.f(A7.j));
                            builder.put(o9.zzw, Q2_2.f(g7.o));
                            builder.put(o9.zzx, Q2_2.f(g7.p));
                            builder.put(o9.zzy, Q2_2.f(g7.s));
                            builder.put(o9.zzz, Q2_2.f(g7.t));
                            builder.put(o9.zzA, Q2_2.f(g7.u));
                            builder.put(o9.zzB, Q2_2.f(g7.v));
                            builder.put(o9.zzC, Q2_2.f(A7.b));
                            builder.put(o9.zzD, Q2_2.f(A7.d));
                            builder.put(o9.zzE, Q2_2.f(A7.e));
                            builder.put(o9.zzF, Q2_2.f(A7.f));
                            builder.put(o9.zzG, Q2_2.f(A7.k));
                            builder.put(o9.zzH, Q2_2.f(A7.l));
                            builder.put(o9.zzI, Q2_2.f(A7.p));
                            builder.put(o9.zzJ, Q2_2.f(A7.q));
                            builder.put(o9.zzK, Q2_2.f(A7.u));
                            builder.put(o9.zzL, Q2_2.f(A7.v));
                            builder.put(o9.zzM, Q2_2.f(q8.b));
                            builder.put(o9.zzN, Q2_2.f(q8.d));
                            builder.put(o9.zzU, Q2_2.f(q8.e));
                            builder.put(o9.zzO, Q2_2.f(q8.j));
                            builder.put(o9.zzP, Q2_2.f(q8.k));
                            builder.put(o9.zzQ, Q2_2.f(q8.n));
                            builder.put(o9.zzR, Q2_2.f(q8.q));
                            builder.put(o9.zzS, Q2_2.f(g7.q));
                            builder.put(o9.zzT, Q2_2.f(q8.l));
                            builder.put(o9.zzV, Q2_2.f(g7.l));
                            builder.put(o9.zzW, Q2_2.f(q8.g));
                            builder.put(o9.zzX, Q2_2.f(q8.h));
                            builder.put(o9.zzv, Q2_2.f(A7.i));
                            builder.put(o9.zzY, Q2_2.f(q8.p));
                            builder.put(o9.zzZ, Q2_2.f(A7.m));
                            builder.put(o9.zzaa, Q2_2.f(q8.o));
                            builder.put(o9.zzab, Q2_2.f(A7.c));
                            builder.put(o9.zzac, Q2_2.f(q8.c));
                            builder.put(o9.zzad, Q2_2.f(g7.r));
                            builder.put(o9.zzae, Q2_2.f(q8.m));
                            builder.put(o9.zzaf, Q2_2.f(g7.e));
                            builder.put(o9.zzag, Q2_2.f(q8.f));
                            builder.put(o9.zzah, Q2_2.f(A7.t));
                            builder.put(o9.zzai, Q2_2.f(g7.c));
                            builder.put(o9.zzaj, Q2_2.f(q8.i));
                            builder.put(o9.zzak, Q2_2.f(A7.o));
                            builder.put(o9.zzal, Q2_2.f(g7.m));
                            builder.put(o9.zzam, Q2_2.f(A7.r));
                            builder.put(o9.zzan, Q2_2.f(A7.g));
                            e8 values = builder.build();
                            d1_2 vm = (d1_2) this.target;
                            for (long j = -1L; j >= -89L; j += -1L) {
                                o9 opcode = (o9) map.get(j);
                                if (opcode == null) {
                                    int capacity = String.valueOf(j).length() + 36;
                                    String text = new StringBuilder(capacity).append(message).append(j).toString();
                                    throw new MappingException(text);
                                }
                                vm.a.push((Q2_2) values.get(opcode));
                            }
                            for (int i = 89; i < 681; i++) {
                                vm.a.push(Q2_2.a(null));
                            }
                        } catch (Z_2 e2) {
                            throw new VmException(U3.zza, e2);
                        }
                        this.running = true;
                    }
                    return;
                }
        }
    }

    @Override
    public void b(Object value) {
        this.running = true;
        c0_2 owner = (c0_2) this.target;
        SignInHubActivity signInHubActivity = (SignInHubActivity) owner.j;
        signInHubActivity.setResult(signInHubActivity.J, signInHubActivity.K);
        signInHubActivity.finish();
    }
    */

    public boolean isRunning() {
        return this.running;
    }

    public boolean isRtl(CharSequence charSequence, int i) {
        if (charSequence == null || i < 0 || charSequence.length() - i < 0) {
            throw new IllegalArgumentException();
        }
        if (this.target == null) {
            return this.isRunning();
        }
        // 0: right-to-left found, 1: left-to-right found, 2: still undecided
        int state = 2;
        for (int i2 = 0; i2 < i && state == 2; i2++) {
            byte directionality = Character.getDirectionality(charSequence.charAt(i2));
            if (directionality != 0) {
                if (directionality == 1 || directionality == 2) {
                    state = 0;
                    continue;
                }
                switch (directionality) {
                    case 14:
                    case 15:
                        break;
                    case 16:
                    case 17:
                        state = 0;
                        continue;
                    default:
                        state = 2;
                        continue;
                }
            }
            state = 1;
        }
        if (state == 0) {
            return true;
        }
        if (state != 1) {
            return this.isRunning();
        }
        return false;
    }

    // Recorded library code that R8 merged into this holder: Cronet's upload start, the
    // SignInHubActivity result observer, a serial handler executor and the reCAPTCHA bytecode VM
    // with its constructors. Those libraries are not on the class path here and no app code
    // reaches them through this class.
    /*
    public synchronized void submit(Action action, boolean deferred) {
        if (!this.running && !deferred) {
            this.running = true;
            action.execute();
            this.running = false;
        } else {
            ((Handler) this.target).obtainMessage(1, action).sendToTarget();
        }
    }

    public Object execute(Optional optional) throws VmException {
        try {
            boolean initialized = this.running;
            d1_2 vm = (d1_2) this.target;
            if (!initialized) {
                String message = B8.a("");
                try {
                    HashMap map = R0_2.a;
                    FeedResult builder = new FeedResult(10, (byte) 0);
                    builder.put(o9.zza, Q2_2.f(A7.s));
                    builder.put(o9.zzb, D6.a(0L));
                    builder.put(o9.zzc, D6.a(1L));
                    builder.put(o9.zzd, D6.a(2L));
                    builder.put(o9.zze, D6.a(3L));
                    builder.put(o9.zzf, D6.a(4L));
                    builder.put(o9.zzg, D6.a(7L));
                    builder.put(o9.zzh, D6.a(-1L));
                    builder.put(o9.zzi, D6.a(-2L));
                    builder.put(o9.zzj, Q2_2.f(g7.b));
                    builder.put(o9.zzk, Q2_2.f(g7.d));
                    builder.put(o9.zzl, Q2_2.f(g7.j));
                    builder.put(o9.zzm, Q2_2.f(g7.k));
                    builder.put(o9.zzn, Q2_2.f(g7.n));
                    builder.put(o9.zzo, Q2_2.f(A7.n));
                    builder.put(o9.zzp, Q2_2.f(g7.f));
                    builder.put(o9.zzq, Q2_2.f(g7.g));
                    builder.put(o9.zzr, Q2_2.f(g7.h));
                    builder.put(o9.zzs, Q2_2.f(g7.i));
                    builder.put(o9.zzt, Q2_2.f(A7.h));
                    builder.put(o9.zzu, Q2_2.f(A7.j));
                    builder.put(o9.zzw, Q2_2.f(g7.o));
                    builder.put(o9.zzx, Q2_2.f(g7.p));
                    builder.put(o9.zzy, Q2_2.f(g7.s));
                    builder.put(o9.zzz, Q2_2.f(g7.t));
                    builder.put(o9.zzA, Q2_2.f(g7.u));
                    builder.put(o9.zzB, Q2_2.f(g7.v));
                    builder.put(o9.zzC, Q2_2.f(A7.b));
                    builder.put(o9.zzD, Q2_2.f(A7.d));
                    builder.put(o9.zzE, Q2_2.f(A7.e));
                    builder.put(o9.zzF, Q2_2.f(A7.f));
                    builder.put(o9.zzG, Q2_2.f(A7.k));
                    builder.put(o9.zzH, Q2_2.f(A7.l));
                    builder.put(o9.zzI, Q2_2.f(A7.p));
                    builder.put(o9.zzJ, Q2_2.f(A7.q));
                    builder.put(o9.zzK, Q2_2.f(A7.u));
                    builder.put(o9.zzL, Q2_2.f(A7.v));
                    builder.put(o9.zzM, Q2_2.f(q8.b));
                    builder.put(o9.zzN, Q2_2.f(q8.d));
                    builder.put(o9.zzU, Q2_2.f(q8.e));
                    builder.put(o9.zzO, Q2_2.f(q8.j));
                    builder.put(o9.zzP, Q2_2.f(q8.k));
                    builder.put(o9.zzQ, Q2_2.f(q8.n));
                    builder.put(o9.zzR, Q2_2.f(q8.q));
                    builder.put(o9.zzS, Q2_2.f(g7.q));
                    builder.put(o9.zzT, Q2_2.f(q8.l));
                    builder.put(o9.zzV, Q2_2.f(g7.l));
                    builder.put(o9.zzW, Q2_2.f(q8.g));
                    builder.put(o9.zzX, Q2_2.f(q8.h));
                    builder.put(o9.zzv, Q2_2.f(A7.i));
                    builder.put(o9.zzY, Q2_2.f(q8.p));
                    builder.put(o9.zzZ, Q2_2.f(A7.m));
                    builder.put(o9.zzaa, Q2_2.f(q8.o));
                    builder.put(o9.zzab, Q2_2.f(A7.c));
                    builder.put(o9.zzac, Q2_2.f(q8.c));
                    builder.put(o9.zzad, Q2_2.f(g7.r));
                    builder.put(o9.zzae, Q2_2.f(q8.m));
                    builder.put(o9.zzaf, Q2_2.f(g7.e));
                    builder.put(o9.zzag, Q2_2.f(q8.f));
                    builder.put(o9.zzah, Q2_2.f(A7.t));
                    builder.put(o9.zzai, Q2_2.f(g7.c));
                    builder.put(o9.zzaj, Q2_2.f(q8.i));
                    builder.put(o9.zzak, Q2_2.f(A7.o));
                    builder.put(o9.zzal, Q2_2.f(g7.m));
                    builder.put(o9.zzam, Q2_2.f(A7.r));
                    builder.put(o9.zzan, Q2_2.f(A7.g));
                    e8 values = builder.build();
                    for (long j = -1L; j >= -89L; j += -1L) {
                        o9 opcode = (o9) map.get(j);
                        if (opcode == null) {
                            int capacity = String.valueOf(j).length() + 36;
                            String text = new StringBuilder(capacity).append(message).append(j).toString();
                            throw new MappingException(8, text);
                        }
                        vm.a.push((Q2_2) values.get(opcode));
                    }
                    for (int i = 89; i < 681; i++) {
                        vm.a.push(Q2_2.a(null));
                    }
                } catch (Z_2 e2) {
                    throw new VmException(U3.zza, e2);
                }
                this.running = true;
            }
            GoogleCredentialCallback program = vm.c;
            try {
                program.b(0L);
            } catch (O9 | X9 e) {
                throw new AssertionError(B8.a(""), e);
            }
            program.c = new I_2(29);
            String flowMessage = B8.a("");
            String versionMessage = B8.a("");
            program = vm.c;
            int header;
            try {
                header = program.e();
            } catch (X9 x) {
                throw new VmException(B8.a(""), x);
            }
            int flowId = (header & 0xffff) << 16 >> 16;
            int version = (header >> 16 & 0xffff) << 16 >> 16;
            if (flowId != -14426) {
                throw new VmException(flowMessage.concat(String.format(B8.a(""), Short.valueOf((short) flowId))));
            }
            if (version != 5) {
                throw new VmException(versionMessage.concat(String.format(B8.a(""), Short.valueOf((short) version))));
            }
            String exportMessage = B8.a("");
            int exportId;
            try {
                exportId = program.e();
            } catch (X9 x) {
                throw new VmException(B8.a(""), x);
            }
            if (exportId != 78977249) {
                throw new VmException(exportMessage.concat(String.format(B8.a(""), Integer.valueOf(exportId))));
            }
            try {
                int seed = program.e();
                MultiModeHandler handler = new MultiModeHandler(a_2.a, seed);
                program.c = new FeedResult(handler);
            } catch (X9 x) {
                throw new VmException(U3.zzd, x);
            }
            try {
                program.b(96L);
            } catch (O9 | X9 e2) {
                throw new AssertionError(B8.a(""), e2);
            }
            Z7 allowed = s5.a;
            Optional.empty();
            Object input;
            if (!optional.isPresent()) {
                input = Q2_2.a(null);
            } else {
                input = optional.get();
            }
            Q2_2 argument = input instanceof Q2_2 ? (Q2_2) input : Q2_2.g(input);
            Registers registers = vm.a;
            registers.push(argument);
            registers.push(Q2_2.a(null));
            l0_2 frames = vm.b;
            frames.i(0L, 0L, registers.base);
            while (!((ArrayDeque) frames.i).isEmpty()) {
                long position = program.c();
                Object outcome;
                step: {
                    f3_2 error;
                    fault: {
                        long address;
                        try {
                            address = program.d();
                        } catch (X9 x) {
                            error = f3_2.zzu;
                            break fault;
                        }
                        Q2_2 instruction;
                        try {
                            instruction = registers.get(address);
                        } catch (U_2 u) {
                            error = f3_2.zzb;
                            break fault;
                        }
                        Function function;
                        try {
                            function = instruction.p();
                        } catch (Q1_2 q) {
                            error = f3_2.zzc;
                            break fault;
                        }
                        try {
                            outcome = function.apply(vm);
                            break step;
                        } catch (Throwable e) {
                            error = f3_2.zzv;
                        }
                    }
                    outcome = Optional.of(error);
                }
                Optional result = (Optional) outcome;
                if (result.isPresent()) {
                    if (!s5.a.contains(result.get())) {
                        throw new VmException(U3.zzg, (f3_2) result.get(), position);
                    }
                    Object status = result.get();
                    long start = program.c();
                    long frameType;
                    do {
                        try {
                            frameType = vm.b.k().c;
                        } catch (H_2 h) {
                            throw new VmException(U3.zzg, (f3_2) status, start);
                        }
                        Optional pending = vm.a();
                        if (pending.isPresent() && pending.get() == f3_2.zzw) {
                            throw new VmException(U3.zzg, (f3_2) status, start);
                        }
                        if (pending.isPresent()) {
                            throw new VmException(U3.zzg, (f3_2) pending.get(), start);
                        }
                    } while (frameType != 2L);
                }
            }
            try {
                Q2_2 value = registers.pop();
                registers.pop();
                return value.h();
            } catch (U_2 u) {
                throw new VmException(U3.zze, u);
            } catch (Q1_2 q) {
                throw new VmException(U3.zzf, q);
            }
        } catch (Z_2 e14) {
            throw new VmException(U3.zzb, e14);
        } catch (F_2 e15) {
            throw new VmException(U3.zzc, e15);
        }
    }
    */

    @Override
    public String toString() {
        return this.type != 7 ? super.toString() : this.target.toString();
    }

    // Recorded library code that R8 merged into this holder: Cronet's upload start, the
    // SignInHubActivity result observer, a serial handler executor and the reCAPTCHA bytecode VM
    // with its constructors. Those libraries are not on the class path here and no app code
    // reaches them through this class.
    /*
    public TaskHolder(VersionInfo info, c0_2 owner) {
        this.type = 7;
        this.running = false;
        this.target = owner;
    }

    public TaskHolder(DirectionAlgorithm algorithm, boolean defaultRtl) {
        this.type = 1;
        this.target = algorithm;
        this.running = defaultRtl;
    }

    public TaskHolder(int i) {
        this.type = i;
        switch (i) {
            case 2:
                return;
            case 5:
                {
                    Registers registers = new Registers();
                    D6 d = new D6(0);
                    GoogleCredentialCallback program = new GoogleCredentialCallback(d9.b, 0, new I_2(false));
                    program.d = d;
                    this.target = new d1_2(registers, program);
                    this.running = false;
                    return;
                }
            default:
                this.target = new Handler(Looper.getMainLooper(), new MessageCallback(0));
                return;
        }
    }
    */
}
