package app.crypto;

import eu.lanlenor.authtest.ApiException;
import eu.lanlenor.authtest.AuthException;
import eu.lanlenor.authtest.AuthTestActivity;
import eu.lanlenor.authtest.MenuAction;
import eu.lanlenor.authtest.OnActionSelectedListener;
import eu.lanlenor.authtest.RegistrationState;
import eu.lanlenor.authtest.RequestCall;
import org.json.JSONObject;

import eu.lanlenor.authtest.ApiResponse;

// Library types of the recorded Tink, androidx.transition and Firebase branches below (those
// libraries' own classes; the obfuscated copies do not exist here):
/*
import aead.AeadVariant;
import aead.AesEaxSettings;
import aead.AesEaxVariants;
import aead.AesGcmSettings;
import aead.AesGcmSivVariants;
import aead.ChaChaKey;
import aead.DialogClickListener;
import aead.FormCallback;
import aead.LongPressRunnable;
import aead.SessionExpiredException;
import aead.XChaChaKey;
import app.version.LibraryVersion;
import app.version.VersionRegistry;
import app.version.VersionReporter;
import bytes.ByteArrays;
import cmac.AesCmacPrimitive;
import com.google.android.material.textfield.x_2;
import com.google.android.recaptcha.internal.v_2;
import com.google.crypto.tink.shaded.protobuf.F_2;
import com.google.crypto.tink.shaded.protobuf.h;
import com.google.crypto.tink.shaded.protobuf.n_2;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import app.builder.MultiModeHandler;
import app.builder.RequestContext;
import component.ComponentKey;
import component.LazyValue;
import component.ResultHandler;
import executor.DirectExecutor;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import key.CryptoKey;
import keyproto.AesCmacKeyProto;
import keyproto.AesEaxKeyProto;
import keyproto.AesGcmKeyProto;
import keyproto.EventStore;
import keyproto.MenuSlotLayout;
import keyproto.PrefixType;
import keyproto.XChaChaKeyProto;
import mac.AesCmacSettings;
import mac.CmacKey;
import mac.CmacVariant;
import mac.CmacVariants;
import serialization.MainThreadRunnable;
import serialization.PrimitiveFactory;
import serialization.SendProfileAction;
import transition.TransitionNotifier;
import transition.TransitionObserver;
import transition.TransitionSubject;
import util.DensityUtils;
import view.DecorViewWrapper;
*/

/**
 * One class stands in for many interfaces, and kind picks the behaviour. Each method switches on
 * kind, and any value it does not list falls to the default branch, so a handler must be built
 * with the kind meant for the interface it is used through.
 */
public final class KeyTypeHandler implements OnActionSelectedListener, RequestCall {

    // Selects which of the bundled behaviours this instance provides.
    public final int kind;

    /**
     * The kind is not checked here; an unlisted value just reaches the default branch of every
     * switch.
     */
    public KeyTypeHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Always uses kind 16, which no switch lists, so every method takes its default branch:
     * AES-CMAC parsing, onResume and the version reporter.
     */
    public KeyTypeHandler(AuthTestActivity activity) {
        this(16);
    }

    // True when the server asks for a captcha that can be answered right away.
    public static boolean isCaptchaRequired(Exception e) {
        // A null or non-API exception gives false.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            // A retryAfter of zero or below means no wait is asked for, so a captcha can be shown
            // at once; any positive delay gives false.
            if ("captcha_required".equals(apiException.code) && apiException.retryAfter <= 0L) {
                int status = apiException.httpStatus;
                if (status == 200 || status == 400 || status == 403) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Kinds 23 to 27 parse EAX, GCM, GCM-SIV, ChaCha20-Poly1305 and XChaCha20-Poly1305 keys; every
     * other kind parses AES-CMAC. A wrong type URL throws IllegalArgumentException before the try,
     * so callers see it rather than GeneralSecurityException.
     */
    // Recorded library branch (Tink / androidx.transition / Firebase internals merged into this
    // class). No app code calls it and those internals are not on the class path here.
    /*
    @Override
    public CryptoKey parseKey(MainThreadRunnable p)
            throws GeneralSecurityException {
        switch (kind) {
            case 23:
                if (!((String) p._id).equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
                    throw new IllegalArgumentException(
                            "Wrong type URL in call to AesEaxParameters.parseParameters");
                }
                try {
                    AesEaxKeyProto keyProto = AesEaxKeyProto.parseFrom((h) p.value,
                            n_2.a());
                    // Every branch accepts only version 0 keys.
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    int keySize = keyProto.getKeyValue().size();
                    // The key size is the raw length of the key bytes, so only 128, 192 and 256
                    // bit AES keys pass.
                    if (keySize != 16 && keySize != 24 && keySize != 32) {
                        throw new InvalidAlgorithmParameterException(
                                String.format(
                                        "Invalid key size %d; only 16-byte, 24-byte and 32-byte"
                                                + " AES keys are supported",
                                        keySize));
                    }
                    int ivSize = keyProto.getParams().getIvSize();
                    // EAX is the only branch that reads the IV size from the stored params.
                    if (ivSize != 12 && ivSize != 16) {
                        throw new GeneralSecurityException(
                                String.format(
                                        "Invalid IV size in bytes %d;"
                                                + " acceptable values have 12 or 16 bytes",
                                        ivSize));
                    }
                    AeadVariant variant = AesEaxVariants.fromPrefix((PrefixType) p.prefix);
                    // The tag size is fixed at 16 bytes and is not read from the proto.
                    AesEaxSettings parameters = new AesEaxSettings(keySize, ivSize, 16, variant);
                    v_2 builder = new v_2(21, false);
                    builder.j = null;
                    builder.k = null;
                    builder.l = parameters;
                    byte[] keyBytes = keyProto.getKeyValue().k();
                    builder.j = new DecorViewWrapper(9, ByteArrays.copyOf(keyBytes));
                    builder.k = (Integer) p.idRequirement;
                    return builder.f();
                } catch (F_2 unused) {
                    throw new GeneralSecurityException("Parsing AesEaxcKey failed");
                }
            case 24:
                if (!((String) p._id).equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                    throw new IllegalArgumentException(
                            "Wrong type URL in call to AesGcmParameters.parseParameters");
                }
                try {
                    AesGcmKeyProto keyProto = AesGcmKeyProto.parseFrom((h) p.value,
                            n_2.a());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    int keySize = keyProto.getKeyValue().size();
                    if (keySize != 16 && keySize != 24 && keySize != 32) {
                        throw new InvalidAlgorithmParameterException(
                                String.format(
                                        "Invalid key size %d; only 16-byte, 24-byte and 32-byte"
                                                + " AES keys are supported",
                                        keySize));
                    }
                    AeadVariant variant = LongPressRunnable.fromPrefix((PrefixType) p.prefix);
                    // GCM takes no IV size from the proto: it is always 12 bytes, with a 16 byte
                    // tag.
                    AesGcmSettings parameters = new AesGcmSettings(keySize, 12, 16, variant);
                    v_2 builder = new v_2(22, false);
                    builder.j = null;
                    builder.k = null;
                    builder.l = parameters;
                    byte[] keyBytes = keyProto.getKeyValue().k();
                    builder.j = new DecorViewWrapper(9, ByteArrays.copyOf(keyBytes));
                    builder.k = (Integer) p.idRequirement;
                    return builder.g();
                } catch (F_2 unused2) {
                    throw new GeneralSecurityException("Parsing AesGcmKey failed");
                }
            case 25:
                if (!((String) p._id).equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
                    throw new IllegalArgumentException(
                            "Wrong type URL in call to AesGcmSivParameters.parseParameters");
                }
                try {
                    EventStore keyProto = EventStore.parseFrom(
                            (h) p.value, n_2.a());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    int keySize = keyProto.getKeyValue().size();
                    // Unlike EAX and GCM, GCM-SIV rejects 24 byte keys.
                    if (keySize != 16 && keySize != 32) {
                        throw new InvalidAlgorithmParameterException(
                                String.format(
                                        "Invalid key size %d; only 16-byte and"
                                                + " 32-byte AES keys are supported",
                                        keySize));
                    }
                    AeadVariant variant = AesGcmSivVariants.fromPrefix((PrefixType) p.prefix);
                    DialogClickListener dialogClickListener =
                            new DialogClickListener(keySize, variant);
                    v_2 builder = new v_2(23, false);
                    builder.j = null;
                    builder.k = null;
                    builder.l = dialogClickListener;
                    byte[] keyBytes = keyProto.getKeyValue().k();
                    builder.j = new DecorViewWrapper(9, ByteArrays.copyOf(keyBytes));
                    builder.k = (Integer) p.idRequirement;
                    return builder.h();
                } catch (F_2 unused3) {
                    throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
                }
            case 26:
                if (!((String) p._id).equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException(
                            "Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
                }
                try {
                    MenuSlotLayout keyProto = MenuSlotLayout.parseFrom(
                            (h) p.value, n_2.a());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // This branch does no key size check of its own; the stored bytes go to create
                    // unchanged.
                    AeadVariant variant = FormCallback.fromPrefix((PrefixType) p.prefix);
                    return ChaChaKey.create(variant,
                            new DecorViewWrapper(9, ByteArrays.copyOf(keyProto.getKeyValue().k())),
                            (Integer) p.idRequirement);
                } catch (F_2 unused4) {
                    throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
                }
            case 27:
                if (!((String) p._id).equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException(
                            "Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
                }
                try {
                    XChaChaKeyProto keyProto = XChaChaKeyProto.parseFrom((h) p.value,
                            n_2.a());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // As with ChaCha20-Poly1305, any key length from the proto is passed on
                    // without a check here.
                    AeadVariant variant = SessionExpiredException.fromPrefix((PrefixType) p.prefix);
                    return XChaChaKey.create(variant,
                            new DecorViewWrapper(9, ByteArrays.copyOf(keyProto.getKeyValue().k())),
                            (Integer) p.idRequirement);
                } catch (F_2 unused5) {
                    throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
                }
            default:
                if (!((String) p._id).equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
                    throw new IllegalArgumentException(
                            "Wrong type URL in call to AesCmacParameters.parseParameters");
                }
                try {
                    AesCmacKeyProto keyProto = AesCmacKeyProto.parseFrom((h) p.value,
                            n_2.a());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    v_2 parametersBuilder = new v_2(25, false);
                    parametersBuilder.k = null;
                    parametersBuilder.l = null;
                    // The variant gets a default first and is only replaced from the prefix after
                    // the tag size passes.
                    parametersBuilder.j = CmacVariant.DEFAULT;
                    // The key size is handed over before the tag size is checked.
                    parametersBuilder.r(keyProto.getKeyValue().size());
                    int tagSize = keyProto.getParams().getTagSize();
                    // The bounds are inclusive, so 10 to 16 bytes pass; for example 9 and 17 are
                    // both rejected.
                    if (tagSize < 10 || 16 < tagSize) {
                        throw new GeneralSecurityException(
                                DensityUtils.concat(tagSize, "Invalid tag size for AesCmacParameters: "));
                    }
                    parametersBuilder.l = tagSize;
                    parametersBuilder.j = CmacVariants.fromPrefix((PrefixType) p.prefix);
                    AesCmacSettings parameters = parametersBuilder.j();
                    v_2 builder = new v_2(24, false);
                    builder.j = null;
                    builder.k = null;
                    builder.l = parameters;
                    byte[] keyBytes = keyProto.getKeyValue().k();
                    builder.j = new DecorViewWrapper(9, ByteArrays.copyOf(keyBytes));
                    builder.k = (Integer) p.idRequirement;
                    return builder.i();
                } catch (F_2 | IllegalArgumentException unused6) {
                    throw new GeneralSecurityException("Parsing AesCmacKey failed");
                }
        }
    }
    */

    @Override
    public void onSelected(MenuAction menuAction) {
    }

    // Recorded library branch (Tink / androidx.transition / Firebase internals merged into this
    // class). No app code calls it and those internals are not on the class path here.
    /*
    @Override
    public Object createPrimitive(CryptoKey key)
            throws GeneralSecurityException {
        CmacKey cmacKey = (CmacKey) key;
        AesCmacPrimitive primitive = new AesCmacPrimitive();
        // The primitive is returned only when the FIPS check allows it; otherwise the call fails
        // even for a valid key.
        if (AesCmacPrimitive.fips.isCompatible()) {
            return primitive;
        }
        throw new GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.");
    }

    @Override
    public void writeTo(TransitionObserver observer, TransitionSubject subject, boolean isReverse) {
        // Kinds 18 to 21 map to start, end, cancel and pause; any other kind resumes.
        switch (kind) {
            case 18:
                observer.onStart(subject);
                break;
            case 19:
                observer.onEnd(subject);
                break;
            case 20:
                observer.onCancel(subject);
                break;
            case 21:
                observer.onPause();
                break;
            default:
                observer.onResume();
                break;
        }
    }

    @Override
    public Object createComponent(RequestContext requestContext) {
        // Kinds 8 to 10 hand out three different shared scheduled executors, and kind 11 returns
        // the direct executor.
        switch (kind) {
            case 8:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 9:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 10:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            case 11:
                LazyValue ignored = ExecutorsRegistrar.a;
                return DirectExecutor.INSTANCE;
            default:
                // Every other kind builds a reporter over all LibraryVersion entries in the
                // request context.
                Set versions = requestContext.setOf(ComponentKey.of(LibraryVersion.class));
                VersionRegistry registry = VersionRegistry.instance;
                if (registry == null) {
                    // The field is read again under the lock, so two threads that both saw null
                    // still create only one registry.
                    synchronized (VersionRegistry.class) {
                        registry = VersionRegistry.instance;
                        if (registry == null) {
                            registry = new VersionRegistry(0);
                            VersionRegistry.instance = registry;
                        }
                    }
                }
                return new VersionReporter(versions, registry);
        }
    }
    */

    @Override
    public RegistrationState run() throws AuthException {
        ApiResponse response =
                AuthTestActivity.sendRequest("/healthz", null, null);
        if (response.status != 200) {
            throw new AuthException("Сървърът не потвърди готовност.");
        }
        JSONObject body = (JSONObject) response.body;
        // optString yields an empty string for a missing key, so a missing field fails the check
        // instead of throwing.
        if (!"ok".equals(body.optString("status"))
                || !"ok".equals(body.optString("database"))
                || !"auth".equals(body.optString("stage"))) {
            throw new AuthException("Сървърът не потвърди готовност.");
        }
        // A missing version field just leaves the text after "Сървър " empty.
        return new RegistrationState("✓ HTTPS връзка\n✓ Приложение\n✓ База данни\nСървър "
                + body.optString("version"),
                null, false, false, true);
    }
}
