/*
 * Gathers many unrelated helpers into one class, and the constructor used decides the integer kind
 * and what the two untyped slots data and extra hold. The helpers cover keyset storage, AES-CMAC
 * and HPKE/ECDSA key material, Firebase Auth request dispatch and completion, fragment lifecycle
 * forwarding, emoji spans, bottom-sheet inset padding, action-mode callbacks and loader dumps.
 * Most methods cast data and extra to the types their own constructor stored without checking
 * kind, so calling a method on a holder built for another kind fails with a cast or null error.
 * Only a, getKemId and toString branch on kind themselves. Auth requests flow from linkCredential
 * into executeRequest, which runs them on the Executor kept in extra.
 */
package androidx.appcompat.app

import A3.B0_2
import J.T_2

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.Pair
import android.view.ActionMode
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.EditText

import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.firebase_auth_api.C0_2
import com.google.android.gms.internal.firebase_auth_api.C5
import com.google.android.gms.internal.firebase_auth_api.D5
import com.google.android.gms.internal.firebase_auth_api.I0_2
import com.google.android.gms.internal.firebase_auth_api.J0_2
import com.google.android.gms.internal.firebase_auth_api.J4
import com.google.android.gms.internal.firebase_auth_api.O0
import com.google.android.gms.internal.firebase_auth_api.X3_2
import com.google.android.gms.internal.firebase_auth_api.Y0_2
import com.google.android.gms.internal.firebase_auth_api.Z4
import com.google.android.gms.internal.firebase_auth_api.Z_2
import com.google.android.gms.internal.firebase_auth_api.c0_2
import com.google.android.gms.internal.firebase_auth_api.e1_2
import com.google.android.gms.internal.firebase_auth_api.f4_2
import com.google.android.gms.internal.firebase_auth_api.g5
import com.google.android.gms.internal.firebase_auth_api.i5
import com.google.android.gms.internal.firebase_auth_api.k2_2
import com.google.android.gms.internal.firebase_auth_api.k4_2
import com.google.android.gms.internal.firebase_auth_api.m2_2
import com.google.android.gms.internal.firebase_auth_api.n0_2
import com.google.android.gms.internal.firebase_auth_api.o0_2
import com.google.android.gms.internal.firebase_auth_api.r0_2
import com.google.android.gms.internal.firebase_auth_api.x0_2
import com.google.android.gms.internal.firebase_auth_api.y4_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.recaptcha.internal.B9
import com.google.android.recaptcha.internal.R8
import com.google.android.recaptcha.internal.V2
import com.google.android.recaptcha.internal.da
import com.google.android.recaptcha.internal.ea
import com.google.android.recaptcha.internal.l0_2
import com.google.android.recaptcha.internal.o5
import com.google.android.recaptcha.internal.q9
import com.google.android.recaptcha.internal.z8
import com.google.android.recaptcha.internal.z9
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.EmailAuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.MultiFactorInfo
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneMultiFactorInfo
import com.google.firebase.auth.TotpMultiFactorInfo
import com.google.firebase.auth.internal.zzaa
import com.google.firebase.auth.internal.zzae
import com.google.firebase.auth.internal.zzag
import com.google.firebase.auth.internal.zzal
import com.google.firebase.auth.internal.zzan
import com.google.firebase.auth.zzd

import java.io.IOException
import java.io.PrintWriter
import java.math.BigInteger
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.Provider
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.EllipticCurve
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * kind is fixed by the primary constructor and never changes, while data and extra are public
 * vars. d even replaces data lazily. Each single-letter override reads the slots in the layout of
 * one particular kind, except a, which tells kind 6 apart from every other kind.
 */
class TypedHolder(val kind: Int) : androidx.emoji2.text.n_2, C5, J.q_2, P1.h, p2.n_2, P1.c_2 {

    /**
     * Second slot, whose type depends on kind: the keyset name for kind 13, the Provider for kind
     * 15, the callback list for kind 3, or the Executor that executeRequest runs jobs on.
     */
    var extra: Any? = null
    /**
     * First slot: a SharedPreferences.Editor for kind 13, the AES SecretKeySpec for kind 15, the
     * fragment manager for kind 3, the curve type for kind 11. Its content must match whichever
     * methods will be called on this holder.
     */
    var data: Any? = null

    /**
     * Generic form with extra before data. forCurve relies on this order: TypedHolder(11, hmac,
     * curve) leaves the curve in data, where getKemId reads it.
     */
    constructor(kind: Int, extra: Any?, data: Any?) : this(kind) {
        this.extra = extra
        this.data = data
    }

    /**
     * Same two slots as the previous constructor, but data comes first and kind third, so mixing
     * up the two forms silently swaps the slots.
     */
    constructor(data: Any?, extra: Any?, kind: Int, flag: Boolean) : this(kind) {
        this.data = data
        this.extra = extra
    }

    /**
     * Kind 20: the scope goes to data, where wrapPrimitive reads it. The block is cast to l3.i_2
     * and goes to extra.
     */
    constructor(scope: F3.d_2?, block: s3.l_2?) : this(20) {
        data = scope
        extra = block as l3.i_2?
    }

    /**
     * Kind 7: the status goes to data and the credential to extra.
     */
    constructor(status: Status?, credential: zzd?, errorMessage: String?, flow: String?) : this(7) {
        data = status
        extra = credential
    }

    /**
     * Kind 27: the callback goes to extra and the sink to data.
     */
    constructor(task: com.google.android.recaptcha.internal.GoogleCredentialCallback?, sink: androidx.emoji2.text.f_2?, priority: Int) : this(27) {
        extra = task
        data = sink
    }

    /**
     * Kind 25: the source string goes to extra and the request to data.
     */
    constructor(source: String?, request: c4.b_2?, tag: f1.d_2?) : this(25) {
        extra = source
        data = request
    }

    /**
     * Kind 13: extra is the keyset name that writeKeyset uses as the preference key, and data is
     * an Editor opened through the application context. A null keysetName throws
     * IllegalArgumentException before anything is stored. A null prefFileName selects the default
     * preferences file instead of a named MODE_PRIVATE file.
     */
    constructor(context: Context, keysetName: String?, prefFileName: String?) : this(13) {
        if (keysetName == null) {
            throw IllegalArgumentException("keysetName cannot be null")
        }
        extra = keysetName
        val appContext = context.applicationContext
        data = if (prefFileName == null) {
            PreferenceManager.getDefaultSharedPreferences(appContext).edit()
        } else {
            appContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit()
        }
    }

    /**
     * Kind 12: data holds the token that getKemId compares against k4_2.f. extra comes from
     * c0_2.u(), or is X3_2(10) when that call throws GeneralSecurityException, so that exception
     * never escapes construction.
     */
    constructor(token: k2_2?) : this(12) {
        data = token
        extra = try {
            c0_2.u()
        } catch (ex: GeneralSecurityException) {
            X3_2(10)
        }
    }

    /**
     * Kind 15, the AES-CMAC branch of a(). It throws before storing anything when C0_2.o(1) is
     * false. Otherwise data becomes an AES SecretKeySpec over key and extra the provider that
     * Mac.getInstance will use.
     */
    @Throws(GeneralSecurityException::class)
    constructor(key: ByteArray?, provider: Provider?) : this(15) {
        if (!C0_2.o(1)) {
            throw GeneralSecurityException("Cannot use AES-CMAC in FIPS-mode, as BoringCrypto module is not available")
        }
        data = SecretKeySpec(key, "AES")
        extra = provider
    }

    /**
     * Kind 5: starts with an empty HashMap in data, with the codec kept in extra.
     */
    constructor(mediaCodec: b0.c_2?) : this(5) {
        data = HashMap<Any, Any>()
        extra = mediaCodec
    }

    /**
     * Kind 3: data is the fragment manager whose parent the dispatch methods consult. extra is a
     * CopyOnWriteArrayList, so iteration in those methods walks a snapshot even if the list
     * changes meanwhile.
     */
    constructor(fragmentManager: androidx.fragment.app.O_2) : this(3) {
        data = fragmentManager
        extra = CopyOnWriteArrayList<Any>()
    }

    /**
     * Kind 29: fetches the shared i0.b_2 from store under a key built from its canonical name.
     * Local and anonymous classes have no canonical name, so for them the lookup throws instead.
     * dumpLoaders walks the result in extra, and toString names the owner in data.
     */
    constructor(owner: androidx.lifecycle.s_2?, store: androidx.lifecycle.Q_2?) : this(29) {
        data = owner
        val provider = B0.e_2(store, i0.b_2.e)
        val canonicalName = i0.b_2::class.java.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        extra = provider.u(i0.b_2::class.java, "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName") as i0.b_2?
    }

    /**
     * Kind 2 with a view Animation: it is stored as is and extra stays null.
     */
    constructor(animation: Animation?) : this(2) {
        data = animation
        extra = null
    }

    /**
     * Kind 2 with an Animator: it is wrapped in a fresh AnimatorSet kept in extra, and data stays
     * null. Each kind-2 form therefore sets exactly one slot.
     */
    constructor(animator: Animator?) : this(2) {
        data = null
        val set = AnimatorSet()
        extra = set
        set.play(animator)
    }

    /**
     * Kind 4: attaches a c0.j_2 watcher to the field and then swaps in the process-wide editable
     * factory.
     */
    constructor(editText: EditText) : this(4) {
        data = editText
        val watcher = c0.j_2(editText)
        extra = watcher
        editText.addTextChangedListener(watcher)
        // Double-checked initialisation under the lock c0.a_2.a: only the first thread to find
        // c0.a_2.b null inside the lock creates the shared factory, and later fields reuse it.
        if (c0.a_2.b == null) {
            synchronized(c0.a_2.a) {
                if (c0.a_2.b == null) {
                    val factory = c0.a_2()
                    try {
                        // The reflective class lookup happens before the factory is published in
                        // c0.a_2.b. If the class cannot be loaded, the Throwable is swallowed and
                        // c0.a_2.c stays unchanged, but the factory is still installed.
                        c0.a_2.c = Class.forName("android.text.DynamicLayout\$ChangeWatcher", false, c0.a_2::class.java.classLoader)
                    } catch (ignored: Throwable) {
                    }
                    c0.a_2.b = factory
                }
            }
        }
        editText.setEditableFactory(c0.a_2.b)
    }

    /**
     * Builds an o5 from this holder, value and block and hands it to A3.I_2.n together with the
     * scope in data. Only kind-20 holders carry that scope.
     */
    fun wrapPrimitive(block: s3.l_2?, value: V2?): B0_2 {
        val o = o5(this, value, block, null)
        return A3.I_2.n(data as F3.d_2?, o)
    }

    /**
     * Computes a primitive, that is an implementation of a cryptographic primitive for a given key.
     *
     * @return A primitive for `key`.
     */
    @Throws(GeneralSecurityException::class)
    fun getPrimitive(key: m2_2): Any {
        // extra must hold an i5 naming the wanted primitive class, and data an f4_2 whose j map is
        // keyed by (key class, primitive class) pairs.
        val primitiveClass = (extra as i5).a
        val keyValue = key.a
        val keyClass = keyValue.javaClass
        // The pair uses the key's runtime class. For key class K and primitive P the lookup key is
        // g5(K, P), and if no entry exists for it the exception below names both classes.
        val classPair = g5(keyClass, primitiveClass)
        @Suppress("UNCHECKED_CAST")
        val constructors = (data as f4_2).j as Map<Any?, Any?>
        val constructor = constructors[classPair] as Z4?
            ?: throw GeneralSecurityException("No PrimitiveConstructor registered for key class " + keyValue.javaClass.name + " and primitive " + primitiveClass.name)
        // The registered Z4 builds the primitive from the inner key value a, not from the wrapper
        // that was passed in.
        return constructor.c.e_4(keyValue)
    }

    /**
     * Computes a primitive, that is an implementation of a cryptographic primitive for a given key.
     *
     * @return A primitive for `key`.
     */
    @Throws(GeneralSecurityException::class)
    fun getPrimitiveForKey(key: z8): Any {
        // Same lookup as getPrimitive for the other key wrapper type. registry.b is keyed by
        // z9(key class, target class), and a miss throws GeneralSecurityException naming both
        // classes.
        val registry = data as y4_2
        val keyValue = key.a
        val keyClass = keyValue.javaClass
        val targetClass = (extra as B9).a
        val pair = z9(keyClass, targetClass)
        val constructor = registry.b[pair] as q9?
        if (constructor != null) {
            return constructor.c.d(keyValue)
        }
        throw GeneralSecurityException("No PrimitiveConstructor registered for key class " + keyValue.javaClass.name + " and primitive " + targetClass.name)
    }

    /**
     * Settles the completion source in extra, which i1.n_2.h requires to be non-null. A null
     * status means success and hands result to c. Any non-null status fails the source through b,
     * with an exception chosen by the state of the operation in data.
     */
    fun completeWith(result: Any?, status: Status?) {
        val source = extra as P1.i_2?
        i1.n_2.h("completion source cannot be null", source)
        if (status != null) {
            val operation = data as I0_2
            // A non-null m sends the failure down the multi-factor path. The pending factors are
            // split into phone and TOTP lists, and a session holding both is built. A factor of
            // any other type throws IllegalArgumentException.
            if (operation.m != null) {
                val auth = FirebaseAuth.getInstance(operation.c)
                val pending = operation.m
                // The operation's user is passed on only for the two reauthentication operation
                // names; for every other name it is null.
                val user: FirebaseUser? = if ("reauthenticateWithCredential" != operation.a()
                    && "reauthenticateWithCredentialWithData" != operation.a()) null else operation.d
                // Whatever the factor lists contain, this branch fails the task with the exception
                // built from the message pair stored under code 17078.
                val pair = x0_2.a.get(17078) as Pair<*, *>
                val first = pair.first as String?
                val second = pair.second as String?
                val factors = pending.k as ArrayList<*>
                val allFactors = c4.b_2.H(factors)
                val phoneFactors = ArrayList<PhoneMultiFactorInfo>()
                for (index in 0 until allFactors.size) {
                    val info = allFactors[index] as MultiFactorInfo
                    if (info is PhoneMultiFactorInfo) {
                        phoneFactors.add(info)
                    }
                }
                val factorsForTotp = c4.b_2.H(factors)
                val totpFactors = ArrayList<TotpMultiFactorInfo>()
                for (index in 0 until factorsForTotp.size) {
                    val info = factorsForTotp[index] as MultiFactorInfo
                    if (info is TotpMultiFactorInfo) {
                        totpFactors.add(info)
                    }
                }
                val factorsForSession = c4.b_2.H(factors)
                // The session id from the pending state passes through i1.n_2.e before it is
                // placed in the session.
                val sessionId = pending.j as String?
                i1.n_2.e(sessionId)
                val session = zzan()
                session.k = ArrayList()
                session.l = ArrayList()
                // Phone factors go to session.k and TOTP factors to session.l. The loop stops with
                // an exception at the first factor of any other type.
                for (index in 0 until factorsForSession.size) {
                    val info = factorsForSession[index] as MultiFactorInfo
                    if (info is PhoneMultiFactorInfo) {
                        session.k.add(info)
                        continue
                    }
                    if (info !is TotpMultiFactorInfo) {
                        throw IllegalArgumentException("MultiFactorInfo must be either PhoneMultiFactorInfo or TotpMultiFactorInfo. The factorId of this MultiFactorInfo: " + info.B())
                    }
                    session.l.add(info)
                }
                session.j = sessionId
                val app = auth.a
                app.a()
                val userImpl = user as zzae?
                val appName = app.b
                val credential = pending.l as zzd?
                zzal(phoneFactors, session, appName, credential, userImpl, totpFactors)
                source!!.b(J2.b_2(first, second))
                return
            }
            // When l is set, codes 17012, 17007 and 17025 get an exception built from their own
            // table entry, and every other code goes through x0_2.a(status).
            if (operation.l != null) {
                val code = status.i
                val error: G2.i_2
                if (code != 17012 && code != 17007 && code != 17025) {
                    error = x0_2.a(status)
                } else {
                    val codePair = x0_2.a.get(code) as Pair<*, *>?
                    val message = x0_2.c(if (codePair != null) codePair.second as String? else "An internal error has occurred.", status)
                    val errorCode = x0_2.b(code)
                    error = J2.b_2(errorCode, message)
                }
                source!!.b(error)
                return
            }
            // A failing status with neither m nor l set maps straight through x0_2.a.
            source!!.b(x0_2.a(status))
            return
        }
        source!!.c(result)
    }

    /**
     * Scans the installed packages for com.android.vending and needs the Application in data. Any
     * exception, including a failed cast, ends the scan and reports false. On newer Android
     * versions, package visibility rules can also keep the package out of the returned list.
     */
    fun hasPlayStore(): Boolean {
        var found = false
        try {
            val packages = (data as Application).packageManager.getInstalledPackages(0)
            for (packageInfo in packages) {
                if ("com.android.vending" == packageInfo.packageName) {
                    found = true
                    break
                }
            }
        } catch (ok: Exception) {
        }
        return found
    }

    @Throws(GeneralSecurityException::class)
    fun getKemId(): ByteArray {
        // Kind 11 maps the curve in data to its KEM id and rejects any curve other than the three
        // NIST ones. Every other kind expects a k2_2 in data whose d() bytes must equal k4_2.f,
        // which gives k4_2.b.
        when (kind) {
            11 -> {
                return when (data as Z_2) {
                    Z_2.NIST_P256 -> k4_2.c
                    Z_2.NIST_P384 -> k4_2.d
                    Z_2.NIST_P521 -> k4_2.e
                    else -> throw GeneralSecurityException("Could not determine HPKE KEM ID")
                }
            }
            else -> {
                if (!Arrays.equals((data as k2_2).d(), k4_2.f)) {
                    throw GeneralSecurityException("Could not determine HPKE KEM ID")
                }
                return k4_2.b
            }
        }
    }

    @Throws(GeneralSecurityException::class)
    fun buildPrivateKey(): da {
        // Both slots must be set, data with the public key and extra with the private value.
        // Either one missing throws before any arithmetic.
        val publicKey = data as ea?
            ?: throw GeneralSecurityException("Cannot build without a ecdsa public key")
        val privateKey = extra as l0_2?
            ?: throw GeneralSecurityException("Cannot build without a private value")
        val params = publicKey.i.b
        val order: BigInteger = params.b.order
        val privateValue = privateKey.i as BigInteger
        // Accepts only 1 <= k < n, where n is the generator order. With n = 7, k = 0 and k = 7 are
        // rejected, while k = 6 passes.
        if (privateValue.signum() <= 0 || privateValue.compareTo(order) >= 0) {
            throw GeneralSecurityException("Invalid private value")
        }
        val spec: ECParameterSpec = params.b
        // Only parameters that R8.b matches against one of R8.a, R8.b or R8.c get past this point.
        if (!R8.b(spec, R8.a) && !R8.b(spec, R8.b) && !R8.b(spec, R8.c)) {
            throw GeneralSecurityException("spec must be NIST P256, P384 or P521")
        }
        if (privateValue.signum() != 1) {
            throw GeneralSecurityException("k must be positive")
        }
        if (privateValue.compareTo(spec.order) >= 0) {
            throw GeneralSecurityException("k must be smaller than the order of the generator")
        }
        val curve: EllipticCurve = spec.curve
        val generator: ECPoint = spec.generator
        R8.a(generator, curve)
        val coefficientA: BigInteger = spec.curve.a
        // All coordinate arithmetic below is reduced modulo the value that R8.c returns for the
        // curve.
        val modulus: BigInteger = R8.c(curve)
        // Montgomery ladder over Jacobian coordinates
        var result = R8.d(ECPoint.POINT_INFINITY, modulus)
        var addend = R8.d(generator, modulus)
        // The loop starts at bitLength, one above the highest set bit, so the first round takes
        // the else branch and leaves result at infinity and addend at the generator. After each
        // round addend minus result equals the generator. For k = 5 (binary 101), the rounds end
        // with result = 5G and addend = 6G.
        var bit = privateValue.bitLength()
        while (bit >= 0) {
            if (privateValue.testBit(bit)) {
                result = R8.f(result, addend, coefficientA, modulus)
                addend = R8.e(addend, coefficientA, modulus)
            } else {
                addend = R8.f(result, addend, coefficientA, modulus)
                result = R8.e(result, coefficientA, modulus)
            }
            bit--
        }
        val point: ECPoint
        // A zero Z coordinate means the point at infinity. Otherwise the Jacobian point (X, Y, Z)
        // converts to affine x = X/Z^2 and y = Y/Z^3, using a single modular inverse.
        if (result.c == BigInteger.ZERO) {
            point = ECPoint.POINT_INFINITY
        } else {
            val zInverse = result.c.modInverse(modulus)
            val zInverseSquared = zInverse.multiply(zInverse).mod(modulus)
            point = ECPoint(result.a.multiply(zInverseSquared).mod(modulus),
                result.b.multiply(zInverseSquared).mod(modulus).multiply(zInverse).mod(modulus))
        }
        R8.a(point, curve)
        // The private value is accepted only if k times the generator reproduces the stored public
        // point, so a key pair that does not match throws.
        if (point != publicKey.j) {
            throw GeneralSecurityException("Invalid private value")
        }
        return da(data as ea, extra as l0_2)
    }

    /**
     * Reports the installing package. API 30 and later read the initiating package from
     * getInstallSourceInfo; older versions use getInstallerPackageName. A null answer or any
     * exception, including a missing Application in data, returns the empty string.
     */
    fun getInstallerPackage(): String {
        try {
            val application = data as Application
            val packageManager = application.packageManager
            val packageName = application.packageName
            if (Build.VERSION.SDK_INT >= 30) {
                val initiatingPackageName = packageManager.getInstallSourceInfo(packageName).initiatingPackageName
                if (initiatingPackageName != null) {
                    return initiatingPackageName
                }
            } else {
                val installerPackageName = packageManager.getInstallerPackageName(packageName)
                if (installerPackageName != null) {
                    return installerPackageName
                }
            }
        } catch (e: Exception) {
        }
        return ""
    }

    @Throws(IOException::class)
    fun writeKeyset(keyset: com.google.android.gms.internal.firebase_auth_api.v_2) {
        // The keyset from e() is encoded by J4.q and stored under the name in extra. commit writes
        // synchronously, and a false result becomes an IOException so the caller learns that
        // nothing was saved.
        val encoded = J4.q(keyset.e())
        if (!(data as SharedPreferences.Editor).putString(extra as String?, encoded).commit()) {
            throw IOException("Failed to write to SharedPreferences")
        }
    }

    /**
     * Asks the availability object in extra about the Application in data, with minimum version
     * e1.c_2.a. The answer is folded into two values: results 1, 3 and 9 give 4, and any other
     * result gives 3.
     */
    fun playServicesState(): Int {
        val availability = extra as e1.c_2
        val minVersion = e1.c_2.a
        val result = availability.b(data as Application?, minVersion)
        if (result != 1 && result != 3 && result != 9) {
            return 3
        }
        return 4
    }

    fun linkCredential(app: G2.f_2, user: FirebaseUser, credential: AuthCredential, tenantId: String?, callback: U2.c_2?): P1.p_2 {
        i1.n_2.g(app)
        i1.n_2.g(credential)
        val providers = user.S()
        // Linking a provider that is already on the user's list fails at once with status 17015,
        // and no request is dispatched.
        if (providers != null && providers.contains(credential.B())) {
            return R3.d_2.v(x0_2.a(Status(17015, null, null, null)))
        }
        // Email credentials use r0_2, which also receives the tenant id, when k is empty, and n0_2
        // otherwise. Phone credentials clear O0.a first, and all other credentials go to o0_2.
        // Every branch sets the same app, user and both callbacks before dispatch.
        if (credential is EmailAuthCredential) {
            if (TextUtils.isEmpty(credential.k)) {
                val operation: I0_2 = r0_2(credential, tenantId)
                operation.c = app
                operation.d = user
                operation.e = callback
                operation.f = callback
                return executeRequest(operation)
            }
            val operation: I0_2 = n0_2(credential)
            operation.c = app
            operation.d = user
            operation.e = callback
            operation.f = callback
            return executeRequest(operation)
        }
        if (credential is PhoneAuthCredential) {
            // Only the phone branch clears O0.a before dispatching; the other branches leave it
            // untouched.
            O0.a.clear()
            val operation: I0_2 = n0_2(credential)
            operation.c = app
            operation.d = user
            operation.e = callback
            operation.f = callback
            return executeRequest(operation)
        }
        val operation: I0_2 = o0_2(credential)
        operation.c = app
        operation.d = user
        operation.e = callback
        operation.f = callback
        return executeRequest(operation)
    }

    @Throws(GeneralSecurityException::class)
    override fun a(outputLength: Int, input: ByteArray): ByteArray {
        // Kind 6 sends inputs of up to 64 bytes to the D5 in data and longer ones to the nested
        // holder in extra, so a 64-byte input stays here and a 65-byte one is delegated. Every
        // other kind computes AES-CMAC using the key and provider laid out by the kind-15
        // constructor.
        when (kind) {
            6 -> {
                return if (input.size <= 64) {
                    (data as D5).a(outputLength, input)
                } else {
                    (extra as TypedHolder).a(outputLength, input)
                }
            }
            else -> {
                // The tag has 16 bytes, so a request for 20 bytes is refused, while a request for
                // 10 returns the first 10 bytes of the tag.
                if (outputLength > 16) {
                    throw InvalidAlgorithmParameterException("outputLength must not be larger than 16")
                }
                val keySpec = data as SecretKeySpec?
                val mac = Mac.getInstance("AESCMAC", extra as Provider?)
                // A new Mac is created and initialised on every call, so no Mac state carries over
                // between calls.
                mac.init(keySpec)
                val tag = mac.doFinal(input)
                return if (outputLength != tag.size) Arrays.copyOf(tag, outputLength) else tag
            }
        }
    }

    /**
     * Returns the spannable that d builds, or null while d has not yet wrapped any text.
     */
    override fun b(): Any? {
        return data as androidx.emoji2.text.x_2?
    }

    /**
     * Each call combines the values from the two p2.m_2 providers in data and extra into a new
     * integrity m_2.
     */
    override fun c(): Any {
        val first = (data as p2.m_2).c()
        val second = (extra as p2.m_2).c()
        return com.google.android.play.core.integrity.m_2(first as com.google.android.play.core.integrity.s_2?,
            second as com.google.android.play.core.integrity.w_2?)
    }

    /**
     * Metadata with bit 4 of c set is skipped without adding a span. Otherwise the text is wrapped
     * on first use: it is reused when already Spannable and copied into a SpannableString
     * otherwise. Later calls add their spans to that same wrapper. extra must be non-null or the
     * !! below throws, and the method returns true in every case.
     */
    override fun d(text: CharSequence, start: Int, end: Int, metadata: androidx.emoji2.text.u_2): Boolean {
        if (metadata.c and 4 > 0) {
            return true
        }
        if (data as androidx.emoji2.text.x_2? == null) {
            data = androidx.emoji2.text.x_2(if (text is Spannable) text else SpannableString(text))
        }
        (extra as i2.e_2?)!!
        val span = androidx.emoji2.text.v_2(metadata)
        (data as androidx.emoji2.text.x_2).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }

    /**
     * Removes the completion source held in data from collection c of the y4_2 in extra.
     */
    override fun e(task: P1.p_2?) {
        (extra as y4_2).c.remove(data as P1.i_2?)
    }

    /**
     * value must be a non-null Long and extra a non-null request, or the !! calls throw. The
     * returned task comes from R3.d_2.w around a v_2 built from the manager's b, the request's a
     * and that number.
     */
    override fun f(value: Any?): P1.p_2 {
        val number = value as Long?
        val integrityManager = data as com.google.android.play.core.integrity.m_2
        val request = extra as com.google.android.play.core.integrity.x_2?
        val longValue: Long = number!!
        return R3.d_2.w(com.google.android.play.core.integrity.v_2(integrityManager.b, request!!.a, longValue))
    }

    /**
     * Applies window insets to a bottom sheet view. Padding on each fitted side is the stored
     * initial padding plus the system-bar inset. Margins copy the inset on the sides the behavior
     * asks for. Top padding keeps its current value.
     */
    override fun g(view: View, insets: J.x0_2): J.x0_2 {
        val initialPadding = extra as D0.f_2
        val start = initialPadding.a
        val holder = data as B0.M_2
        val impl = insets.a
        val systemBars = impl.f(7)
        val mandatoryGestures = impl.f(32)
        val behavior = holder.k as BottomSheetBehavior<*>
        // The behavior records the system-bar top inset whatever its flags say.
        behavior.w = systemBars.b
        val isRtl = com.google.android.material.internal.k_2.e(view)
        var paddingBottom = view.paddingBottom
        var paddingLeft = view.paddingLeft
        var paddingRight = view.paddingRight
        val fitBottom = behavior.o
        if (fitBottom) {
            // With bottom fitting on, bottom padding becomes the inset value stored in behavior.v
            // plus the initial bottom padding.
            behavior.v = insets.a()
            paddingBottom = behavior.v + initialPadding.c
        }
        val end = initialPadding.b
        val left = systemBars.a
        if (behavior.p) {
            // Left padding uses the initial end padding in RTL and the start padding otherwise.
            // With start 16, end 8 and a left inset of 24, LTR gives 40 and RTL gives 32.
            paddingLeft = (if (isRtl) end else start) + left
        }
        val right = systemBars.c
        if (behavior.q) {
            paddingRight = (if (!isRtl) end else start) + right
        }
        // The view must have MarginLayoutParams or the cast throws. The params are reassigned only
        // when a margin really changed, which avoids a layout request on every insets pass.
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        var changed = false
        if (behavior.s && layoutParams.leftMargin != left) {
            layoutParams.leftMargin = left
            changed = true
        }
        if (behavior.t && layoutParams.rightMargin != right) {
            layoutParams.rightMargin = right
            changed = true
        }
        if (behavior.u && layoutParams.topMargin != systemBars.b) {
            layoutParams.topMargin = systemBars.b
            changed = true
        }
        if (changed) {
            view.layoutParams = layoutParams
        }
        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        val fitGestures = holder.j
        if (fitGestures) {
            // Gesture fitting stores the mandatory-gesture bottom inset in the behavior.
            behavior.m = mandatoryGestures.d
        }
        if (!fitBottom && !fitGestures) {
            return insets
        }
        // I() runs only when bottom or gesture insets were applied; otherwise the method returns
        // early with the same insets.
        behavior.I()
        return insets
    }

    /**
     * Forwards to the parent fragment's manager first, with recursive true, so ancestors are
     * handled before this manager looks at its own callback list. A manager with no parent skips
     * that step.
     */
    fun onResult(fragment: androidx.fragment.app.w_2, recursive: Boolean) {
        val parent = (data as androidx.fragment.app.O_2).y
        if (parent != null) {
            parent.n().o.onResult(fragment, true)
        }
        // Any registered callback ends in an exception here.
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentAttached(fragment: androidx.fragment.app.w_2, recursive: Boolean) {
        // Same parent-first forwarding as onResult, for the attach event.
        val fragmentManager = data as androidx.fragment.app.O_2
        val host = fragmentManager.w.j
        val parent = fragmentManager.y
        if (parent != null) {
            parent.n().o.dispatchOnFragmentAttached(fragment, true)
        }
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentCreated(fragment: androidx.fragment.app.w_2, recursive: Boolean) {
        // Same parent-first forwarding, for the create event.
        val parent = (data as androidx.fragment.app.O_2).y
        if (parent != null) {
            parent.n().o.dispatchOnFragmentCreated(fragment, true)
        }
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentDestroyed(fragment: androidx.fragment.app.w_2, recursive: Boolean) {
        // Same parent-first forwarding, for the destroy event.
        val parent = (data as androidx.fragment.app.O_2).y
        if (parent != null) {
            parent.n().o.dispatchOnFragmentDestroyed(fragment, true)
        }
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentDetached(fragment: androidx.fragment.app.w_2, recursive: Boolean) {
        // Same parent-first forwarding, for the detach event.
        val parent = (data as androidx.fragment.app.O_2).y
        if (parent != null) {
            parent.n().o.dispatchOnFragmentDetached(fragment, true)
        }
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentPaused(fragment: androidx.fragment.app.w_2, recursive: Boolean) {
        // Same parent-first forwarding, for the pause event.
        val parent = (data as androidx.fragment.app.O_2).y
        if (parent != null) {
            parent.n().o.dispatchOnFragmentPaused(fragment, true)
        }
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentPreAttached(fragment: androidx.fragment.app.w_2, recursive: Boolean) {
        // Same parent-first forwarding, for the pre-attach event.
        val fragmentManager = data as androidx.fragment.app.O_2
        val host = fragmentManager.w.j
        val parent = fragmentManager.y
        if (parent != null) {
            parent.n().o.dispatchOnFragmentPreAttached(fragment, true)
        }
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentPreCreated(fragment: androidx.fragment.app.w_2, recursive: Boolean) {
        // Same parent-first forwarding, for the pre-create event.
        val parent = (data as androidx.fragment.app.O_2).y
        if (parent != null) {
            parent.n().o.dispatchOnFragmentPreCreated(fragment, true)
        }
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentResumed(fragment: androidx.fragment.app.w_2, recursive: Boolean) {
        // Same parent-first forwarding, for the resume event.
        val parent = (data as androidx.fragment.app.O_2).y
        if (parent != null) {
            parent.n().o.dispatchOnFragmentResumed(fragment, true)
        }
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentSaveInstanceState(fragment: androidx.fragment.app.w_2, bundle: Bundle?, recursive: Boolean) {
        // The bundle is passed unchanged to the parent's dispatcher, so ancestors see the same
        // instance.
        val parent = (data as androidx.fragment.app.O_2).y
        if (parent != null) {
            parent.n().o.dispatchOnFragmentSaveInstanceState(fragment, bundle, true)
        }
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentStarted(fragment: androidx.fragment.app.w_2, recursive: Boolean) {
        // Same parent-first forwarding, for the start event.
        val parent = (data as androidx.fragment.app.O_2).y
        if (parent != null) {
            parent.n().o.dispatchOnFragmentStarted(fragment, true)
        }
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentStopped(fragment: androidx.fragment.app.w_2, recursive: Boolean) {
        // Same parent-first forwarding, for the stop event.
        val parent = (data as androidx.fragment.app.O_2).y
        if (parent != null) {
            parent.n().o.dispatchOnFragmentStopped(fragment, true)
        }
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentViewCreated(fragment: androidx.fragment.app.w_2, view: View, recursive: Boolean) {
        // The created view is forwarded to the parent's dispatcher along with the fragment.
        val parent = (data as androidx.fragment.app.O_2).y
        if (parent != null) {
            parent.n().o.dispatchOnFragmentViewCreated(fragment, view, true)
        }
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Kind 29 prints the loader manager's identity hash and its owner's simple class name with
     * that class's identity hash, for example LoaderManager{1a2b3c in MainActivity{4d5e6f}}. All
     * other kinds fall back to Object.toString.
     */
    override fun toString(): String {
        when (kind) {
            29 -> {
                val builder = StringBuilder(128).append("LoaderManager{")
                    .append(Integer.toHexString(System.identityHashCode(this))).append(" in ")
                val ownerClass = (data as androidx.lifecycle.s_2).javaClass
                return builder.append(ownerClass.simpleName).append("{")
                    .append(Integer.toHexString(System.identityHashCode(ownerClass))).append("}}").toString()
            }
            else -> return super.toString()
        }
    }

    fun dispatchOnFragmentViewDestroyed(fragment: androidx.fragment.app.w_2, recursive: Boolean) {
        // Same parent-first forwarding, for the view-destroyed event.
        val parent = (data as androidx.fragment.app.O_2).y
        if (parent != null) {
            parent.n().o.dispatchOnFragmentViewDestroyed(fragment, true)
        }
        val iterator = (extra as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Prints nothing at all, not even the header, when the view model in extra holds no loaders.
     * Otherwise it writes one block per entry of container c, where k is the count, i the keys and
     * j the values, and re-reads them on each pass.
     */
    fun dumpLoaders(prefix: String?, writer: PrintWriter) {
        val loaderViewModel = extra as i0.b_2
        if (loaderViewModel.c.k > 0) {
            writer.print(prefix)
            writer.println("Loaders:")
            val innerPrefix = "$prefix    "
            var index = 0
            while (true) {
                val loaders = loaderViewModel.c
                if (index >= loaders.k) {
                    return
                }
                val info = loaders.j[index] as i0.a_2
                writer.print(prefix)
                writer.print("  #")
                writer.print(loaderViewModel.c.i[index])
                writer.print(": ")
                writer.println(info.toString())
                writer.print(innerPrefix)
                writer.print("mId=")
                writer.print(0)
                writer.print(" mArgs=")
                writer.println(null as Any?)
                writer.print(innerPrefix)
                writer.print("mLoader=")
                writer.println(info.l)
                val loader: d1.c_2 = info.l
                val loaderPrefix = "$innerPrefix  "
                writer.print(loaderPrefix)
                writer.print("mId=")
                writer.print(0)
                writer.print(" mListener=")
                writer.println(loader.a)
                // The started and content-changed line appears only when at least one of the two
                // flags is true. The abandoned and reset line below follows the same rule.
                if (loader.b || loader.e) {
                    writer.print(loaderPrefix)
                    writer.print("mStarted=")
                    writer.print(loader.b)
                    writer.print(" mContentChanged=")
                    writer.print(loader.e)
                    writer.print(" mProcessingChange=")
                    writer.println(false)
                }
                if (loader.c || loader.d) {
                    writer.print(loaderPrefix)
                    writer.print("mAbandoned=")
                    writer.print(loader.c)
                    writer.print(" mReset=")
                    writer.println(loader.d)
                }
                if (loader.g != null) {
                    writer.print(loaderPrefix)
                    writer.print("mTask=")
                    writer.print(loader.g)
                    writer.print(" waiting=")
                    writer.println(false)
                }
                if (loader.h != null) {
                    writer.print(loaderPrefix)
                    writer.print("mCancellingTask=")
                    writer.print(loader.h)
                    writer.print(" waiting=")
                    writer.println(false)
                }
                if (info.n != null) {
                    writer.print(innerPrefix)
                    writer.print("mCallbacks=")
                    writer.println(info.n)
                    val callbacks: B0.M_2 = info.n
                    val callbacksPrefix = "$innerPrefix  "
                    writer.print(callbacksPrefix)
                    writer.print("mDeliveredData=")
                    writer.println(callbacks.j)
                }
                writer.print(innerPrefix)
                writer.print("mData=")
                val dataLoader: d1.c_2 = info.l
                var shown: Any? = null
                val value = info.e
                // The y_2.k_3 sentinel is printed as null. Any other data is shown only by its
                // class's simple name and identity hash, never by its contents.
                if (value !== androidx.lifecycle.y_2.k_3) {
                    shown = value
                }
                val builder = StringBuilder(64)
                if (shown == null) {
                    builder.append("null")
                } else {
                    val valueClass = shown.javaClass
                    builder.append(valueClass.simpleName)
                    builder.append("{")
                    builder.append(Integer.toHexString(System.identityHashCode(valueClass)))
                    builder.append("}")
                }
                writer.println(builder.toString())
                writer.print(innerPrefix)
                writer.print("mStarted=")
                // mStarted prints true when info.c is one or more.
                writer.println(info.c > 0)
                index++
            }
        }
    }

    fun finishActionMode(actionMode: i.a_2?) {
        val wrapper = data as K2.j_2
        val mode = wrapper.n(actionMode)
        (wrapper.k as ActionMode.Callback).onDestroyActionMode(mode)
        val delegate = extra as G_2
        if (delegate.E != null) {
            delegate.t.decorView.removeCallbacks(delegate.F_3)
        }
        if (delegate.D != null) {
            // Any earlier animation held in G gets b() called on it before the new one replaces it
            // in G.
            val previous = delegate.G
            if (previous != null) {
                previous.b()
            }
            val animation = T_2.a(delegate.D)
            animation.a(0.0f)
            delegate.G = animation
            animation.d(t_2(2, this))
        }
        delegate.C = null
        val group = delegate.I
        J.F_2.c(group)
        delegate.H()
    }

    /**
     * Wrapped menus are cached per menu in wrapper.l, so repeated prepare calls for the same menu
     * pass the same wrapper to onPrepareActionMode instead of building a new one.
     */
    fun prepareActionMode(actionMode: i.a_2?, menu: j.k_2?): Boolean {
        val group = (extra as G_2).I
        J.F_2.c(group)
        val wrapper = data as K2.j_2
        val mode = wrapper.n(actionMode)
        @Suppress("UNCHECKED_CAST")
        val menus = wrapper.l as m.l_2<Any?, Any?>
        var wrappedMenu = menus.getOrDefault(menu, null) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = j.z_2(wrapper.m as Context?, menu)
            menus.put(menu, wrappedMenu)
        }
        return (wrapper.k as ActionMode.Callback).onPrepareActionMode(mode, wrappedMenu)
    }

    /**
     * Returns the completion source's task at once. The J0_2 job, which receives this holder, the
     * operation and the completion source, runs on the Executor in extra, and the task finishes
     * only when that source is completed.
     */
    fun executeRequest(operation: I0_2?): P1.p_2 {
        val completion = P1.i_2()
        val task = J0_2(this, operation, completion)
        (extra as Executor).execute(task)
        return completion.a
    }

    companion object {
        /**
         * Builds the kind-11 holder for a NIST curve, with the curve in data and a k2_2 in extra:
         * HmacSha256 for P256, HmacSha384 for P384 and HmacSha512 for P521. Any other curve type
         * throws.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun forCurve(type: Z_2): TypedHolder {
            return when (type) {
                Z_2.NIST_P256 -> TypedHolder(11, k2_2("HmacSha256", 24, false), Z_2.NIST_P256)
                Z_2.NIST_P384 -> TypedHolder(11, k2_2("HmacSha384", 24, false), Z_2.NIST_P384)
                Z_2.NIST_P521 -> TypedHolder(11, k2_2("HmacSha512", 24, false), Z_2.NIST_P521)
                else -> throw GeneralSecurityException("invalid curve type: " + type.toString())
            }
        }

        /**
         * Builds a user from the server record. The first zzaa comes from person itself, with one
         * more per provider entry, so a null or empty provider list yields a single entry. The
         * token pair, the two flags and the factor lists are then copied from person.
         */
        @JvmStatic
        fun createUserInfo(firebaseApp: G2.f_2?, person: Y0_2): zzae {
            i1.n_2.g(firebaseApp)
            i1.n_2.g(person)
            val userInfos = ArrayList<zzaa>()
            userInfos.add(zzaa(person))
            val providerInfos: List<*>? = person.f.a
            if (providerInfos != null && !providerInfos.isEmpty()) {
                for (index in 0 until providerInfos.size) {
                    userInfos.add(zzaa(providerInfos[index] as e1_2))
                }
            }
            val user = zzae(firebaseApp, userInfos)
            user.q = zzag(person.i, person.h)
            user.r = person.j
            user.s = person.k
            user.V(c4.b_2.H(person.l))
            user.U(person.m)
            return user
        }
    }
}
