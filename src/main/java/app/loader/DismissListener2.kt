/*
 * Wraps one target object and an integer kind, and each method casts target to the type it needs,
 * so an instance only serves the methods that match its target; a mismatched call fails with a
 * ClassCastException. The secondary constructors and targetFor pair kinds with targets, such as an
 * InputStream for the byte readers, an AtomicStateHolder for getState and updateState, a
 * ContentInfo for the content accessors, or binder-backed clients for accept. Most methods ignore
 * kind and depend on target alone. perform, accept, build, toString, onItemSelected and
 * onModeChange branch on kind.
 */
package app.loader

import android.content.ClipData
import android.content.ClipDescription
import android.content.ContentResolver
import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.RemoteException
import android.view.ContentInfo
import android.view.MenuItem

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.j1
import androidx.fragment.app.G_2

import auth.SignInCallback
import calls.CallSource
import com.bumptech.glide.load.data.a_2
import com.bumptech.glide.load.data.e_2
import com.bumptech.glide.load.data.g
import com.bumptech.glide.load.data.j_2
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest
import com.google.android.gms.auth.api.identity.SavePasswordRequest
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.internal.firebase_auth_api.zzalh
import com.google.android.gms.location.LocationAvailability
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import common.Checks
import common.RemoteService
import common.RemoteServiceProxy
import content.ContentPayload
import crypto.EngineRegistry
import crypto.EngineSource
import datastate.DataState
import datastate.FailedState
import datastate.FinalState
import datastate.InitialState
import datastate.State
import deps.Provider
import errors.AppException
import factory.ObjectFactory
import flow.AtomicStateHolder
import gif.HeaderParser
import httpcall.ConnectionReuse
import identity.BinderProxy
import identity.CallbackStub
import identity.Parcels
import identity.PasswordClient
import identity.PasswordService
import identity.SignInClient
import identity.SignInService
import inputcontent.PlatformContentInfo
import jobs.Job
import location.AvailabilityListener
import menu.MenuCallback
import menu.MenuModel
import model.AssetFetcherFactory
import model.AssetLoader
import model.BoundedCache
import model.Loader
import model.LoaderFactory
import model.MultiLoaderFactory
import model.UriFetcherFactory
import model.UriLoader
import org.chromium.net.internal.com.google.protobuf.v_2
import org.chromium.net.internal.com.google.protobuf.z_2
import reader.ByteReader
import reader.EndOfStreamException
import reflect.InstanceAllocator
import reflect.InstanceFactory
import remote.ListenerNotifier
import remote.RemoteCall
import resource.Resource
import scheduling.Scheduler
import sync.Markers
import tasks.CompletionListener
import tasks.CompletionSource
import tasks.ResultListener
import upload.IoAction
import upload.OutboundSink

import java.io.IOException
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.security.NoSuchAlgorithmException
import java.util.ArrayDeque
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import javax.crypto.NoSuchPaddingException

/**
 * kind decides which branch runs in the methods that switch on it, and target is the object every
 * method casts and works on; both are fixed at construction.
 */
class DismissListener2 constructor(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : ObjectFactory, RemoteCall, EngineSource, LoaderFactory, AssetFetcherFactory, UriFetcherFactory, ByteReader,
    ListenerNotifier, CompletionListener, ContentPayload, g, SignInCallback, ResultListener, InstanceFactory,
    IoAction, MenuCallback {

    /**
     * owner is not kept. request becomes target, and in accept kind 1 sends it as a password save
     * while any other kind sends it as a sign-in request.
     */
    constructor(owner: CallSource?, request: AbstractSafeParcelable?, kind: Int) : this(kind, request)

    /**
     * Writes this instance into the output's d field, so the output and this object refer to each
     * other; writeMessage later casts target back to the same output type.
     */
    constructor(output: com.google.android.material.textfield.m_2) : this(29, output) {
        output.d = this
    }

    constructor(auth: FirebaseAuth) : this(12, auth)

    /**
     * job is not kept. listener becomes target, and onResult forwards every result to its
     * onComplete.
     */
    constructor(job: Job, listener: CompletionListener?) : this(17, listener)

    constructor(kind: Int) : this(kind, targetFor(kind))

    constructor(enabled: Boolean) : this(20, AtomicBoolean(enabled))

    /**
     * On API 25 and above the platform-backed PlatformContentInfo is used, below that a
     * ContentHolder built with 14; both cases use kind 15.
     */
    constructor(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) : this(
        15,
        if (Build.VERSION.SDK_INT >= 25) {
            PlatformContentInfo(contentUri, description, linkUri)
        } else {
            ContentHolder(contentUri, description, linkUri, 14)
        },
    )

    /**
     * Kind 10 wraps a platform ContentInfo; getContentInfo, getClip, getSource and getFlags read
     * it directly, and toString prints it.
     */
    constructor(info: ContentInfo) : this(10, info)

    /**
     * Clears data and header before pooling, so an idle parser holds no reference to the last
     * buffer. It is synchronized because the kind 14 ArrayDeque pool is not thread-safe.
     */
    @Synchronized
    fun recycle(parser: HeaderParser) {
        parser.data = null
        parser.header = null
        @Suppress("UNCHECKED_CAST")
        val pool = target as ArrayDeque<HeaderParser>
        pool.offer(parser)
    }

    fun getState(): State? {
        val holder = target as AtomicStateHolder
        val nullMarker = Markers.NULL
        // Markers.NULL is stored in place of a null state, so it is mapped back to null here.
        val raw = AtomicStateHolder.STATE.get(holder)
        return (if (raw === nullMarker) null else raw) as State?
    }

    /**
     * Merges newState into the holder with a compare-and-set loop. A FailedState or InitialState
     * is replaced outright, and a FinalState is kept. A DataState is replaced only by a higher
     * version: with current version 3, newState version 5 wins, while version 2 makes the loop
     * write the current state back unchanged. A null or any other state throws AppException(0).
     */
    fun updateState(newState: State) {
        val holder = target as AtomicStateHolder
        var expected: Any?
        var update: Any
        // Retries until the compare-and-set succeeds.
        do {
            update = Markers.NULL
            expected = AtomicStateHolder.STATE.get(holder)
            if (expected === update) {
                expected = null
            }
            var next = expected as State?
            if (next !is FailedState && next != InitialState.INSTANCE) {
                if (next !is DataState) {
                    if (next !is FinalState) {
                        throw AppException(0)
                    }
                } else {
                    if (newState.version > next.version) {
                        next = newState
                    }
                }
            } else {
                next = newState
            }
            // The sentinel is restored before the compare-and-set, because the holder stores
            // Markers.NULL and not null.
            if (expected == null) {
                expected = Markers.NULL
            }
            if (next != null) {
                update = next
            }
        } while (!holder.compareAndSetState(expected, update))
    }

    /**
     * Passes this instance to schema.a, so the schema writes through the same target output that
     * received the field number and length.
     */
    fun writeMessage(fieldNumber: Int, value: Any?, schema: z_2) {
        val message = value as v_2
        val output = target as com.google.android.material.textfield.m_2
        output.v(fieldNumber, 2)
        output.x(message.b(schema))
        schema.a(message, this)
    }

    /**
     * Kind 21 connects the sink on first use only, when channel is still null. Later calls reuse
     * the open channel, reset the sink's state to 0 and schedule a Job(27) named
     * "readFromProvider". Every other kind closes the target Resource.
     */
    @Throws(IOException::class)
    override fun perform() {
        val resource = target
        when (kind) {
            21 -> {
                val sink = resource as OutboundSink
                if (sink.channel == null) {
                    val connection = sink.connection
                    // doOutput must be set before connect, or the connection refuses to hand out
                    // an output stream.
                    connection.doOutput = true
                    connection.connect()
                    sink.outputStream = connection.outputStream
                    sink.channel = Channels.newChannel(sink.outputStream)
                }
                sink.state.set(0)
                sink.runOnExecutor(Job(27, sink), "readFromProvider")
            }
            else -> (resource as Resource).close()
        }
    }

    /**
     * Big-endian: the first byte is the high byte, so bytes 0x01 then 0x02 give 258. End of stream
     * on either byte throws from readUInt8.
     */
    override fun readUInt16(): Int {
        return readUInt8().toInt() shl 8 or readUInt8().toInt()
    }

    override fun readUInt8(): Short {
        val inputStream = target as InputStream
        val read = inputStream.read()
        if (read == -1) throw EndOfStreamException()
        return read.toShort()
    }

    /**
     * InputStream.skip may return 0 before the end, so a single read() then either detects end of
     * stream or advances one byte. The result is the count actually skipped: asking for 10 with 4
     * bytes left returns 4, and a negative count returns 0.
     */
    override fun skip(count: Long): Long {
        if (count < 0L) return 0L
        var remainingBytes = count
        while (remainingBytes > 0L) {
            val inputStream = target as InputStream
            val skippedBytes = inputStream.skip(remainingBytes)
            if (skippedBytes > 0L) {
                remainingBytes -= skippedBytes
            } else if (inputStream.read() == -1) {
                break
            } else {
                remainingBytes--
            }
        }
        return count - remainingBytes
    }

    /**
     * Loops because one read may return fewer bytes than asked. A short count is returned at end
     * of stream, and the method throws only when end of stream comes before any byte is read; a
     * count of 0 returns 0 without reading.
     */
    override fun read(count: Int, buffer: ByteArray): Int {
        var totalBytesRead = 0
        var bytesRead = 0
        while (totalBytesRead < count) {
            val inputStream = target as InputStream
            bytesRead = inputStream.read(buffer, totalBytesRead, count - totalBytesRead)
            if (bytesRead == -1) {
                break
            }
            totalBytesRead += bytesRead
        }
        if (totalBytesRead == 0 && bytesRead == -1) {
            throw EndOfStreamException()
        }
        return totalBytesRead
    }

    override fun c() {}

    /**
     * Rewinds to position 0 so the caller reads from the start. The call goes through Buffer so it
     * binds to Buffer.position(int) rather than the ByteBuffer override.
     */
    override fun h(): Any {
        val byteBuffer = target as ByteBuffer
        (byteBuffer as Buffer).position(0)
        return byteBuffer
    }

    /**
     * Creates an instance of the target class through InstanceAllocator; any failure is rethrown
     * as a RuntimeException that names the type.
     */
    override fun construct(): Any? {
        val type = target as Class<*>
        try {
            return InstanceAllocator.INSTANCE.allocate(type)
        } catch (e: Exception) {
            throw RuntimeException("Unable to create instance of $type. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e)
        }
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun obtain(algorithm: String): Any {
        // Algorithm lookup failures from the registry propagate unchanged to the caller.
        return (target as EngineRegistry).create(algorithm, null)
    }

    /**
     * The value is ignored; only completion is signalled to the wrapped listener.
     */
    override fun onResult(value: Any?) {
        (target as CompletionListener).onComplete()
    }

    fun getContentInfo(): ContentInfo {
        return target as ContentInfo
    }

    override fun getClip(): ClipData {
        return (target as ContentInfo).clip
    }

    override fun getSource(): Int {
        return (target as ContentInfo).source
    }

    override fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    override fun openUri(uri: Uri): e_2 {
        val contentResolver = target as ContentResolver
        return a_2(contentResolver, uri, 1)
    }

    override fun openAsset(manager: AssetManager, path: String): e_2 {
        return j_2(manager, path, 1)
    }

    /**
     * Reads the seven config fields and reorders them for Assembly: providers i, j, k and l come
     * first, then parts m and n, then holder o.
     */
    override fun create(): Any {
        val config = target as j1
        val firstProvider = config.i as Provider
        val firstPart = config.m as Part
        val secondPart = config.n as Part
        val secondProvider = config.j as Provider
        val thirdProvider = config.k as Provider
        val fourthProvider = config.l as Provider
        val holder = config.o as ContentHolder
        return Assembly(firstProvider, secondProvider, thirdProvider, fourthProvider, firstPart, secondPart, holder)
    }

    /**
     * Both branches write the callback binder before the request, then send transaction code 2 for
     * a password save or 3 for a sign-in request. The completion source is passed to the
     * CallbackStub, built with 0 or 2.
     */
    override fun accept(client: Any?, source: Any?) {
        val request = target
        when (kind) {
            1 -> {
                val passwordClient = client as PasswordClient
                val completion = source as CompletionSource
                val callback = CallbackStub(0, completion)
                val service: BinderProxy = passwordClient.q() as PasswordService
                val saveRequest = request as SavePasswordRequest
                val parcel = service.obtainParcel()
                parcel.writeStrongBinder(callback)
                Parcels.writeParcelable(parcel, saveRequest)
                service.send(parcel, 2)
            }
            else -> {
                val signInClient = client as SignInClient
                val completion = source as CompletionSource
                val callback = CallbackStub(2, completion)
                val service: BinderProxy = signInClient.q() as SignInService
                val signInRequest = request as GetSignInIntentRequest
                val parcel = service.obtainParcel()
                parcel.writeStrongBinder(callback)
                Parcels.writeParcelable(parcel, signInRequest)
                service.send(parcel, 3)
            }
        }
    }

    override fun onSignedIn(response: zzalh, user: FirebaseUser) {
        // Both arguments are checked before either is used, so a null fails here rather than
        // inside FirebaseAuth.
        Checks.notNull(response)
        Checks.notNull(user)
        user.T(response)
        FirebaseAuth.g(target as FirebaseAuth, user, response, true, false)
    }

    override fun deliver(listener: AvailabilityListener) {
        listener.onAvailability(target as LocationAvailability)
    }

    /**
     * This instance is passed as the fetcher factory, so the built loader calls back into
     * openAsset or openUri here.
     */
    override fun build(factories: MultiLoaderFactory): Loader {
        if (kind == 4) {
            val assetManager = target as AssetManager
            return AssetLoader(0, assetManager, this)
        }
        return UriLoader(this)
    }

    /**
     * A RemoteException is caught and dropped, so a failed notification never reaches the caller.
     * The parcel is recycled in both outcomes.
     */
    override fun onComplete() {
        val service = target as RemoteService
        try {
            val proxy: BinderProxy = service as RemoteServiceProxy
            val parcel = Parcel.obtain()
            parcel.writeInterfaceToken(proxy.descriptor)
            try {
                // One-way transaction, no reply is read.
                proxy.remote.transact(2, parcel, null, 1)
            } finally {
                parcel.recycle()
            }
        } catch (e: RemoteException) {
        }
    }

    override fun toString(): String {
        if (kind == 10) {
            val contentInfo = target as ContentInfo
            return "ContentInfoCompat{$contentInfo}"
        } else {
            return super.toString()
        }
    }

    /**
     * For kind 23 the result is false when no listener is set, true at the first entry whose a.p()
     * is true, and false once all entries are exhausted. Any other kind still needs a Toolbar
     * target, or the cast throws, and returns false.
     */
    override fun onItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        if (kind == 23) {
            val actionMenuView = target as ActionMenuView
            val listener = actionMenuView.H
            if (listener == null) return false
            else {
                val iterator: Iterator<*> = ((((listener as androidx.appcompat.app.u_2).j as Toolbar).O.l) as CopyOnWriteArrayList<*>).iterator()
                do {
                    if (!iterator.hasNext()) return false
                }
                while (!(iterator.next() as G_2).a.p())
                return true
            }
        }
        target as Toolbar
        return false
    }

    /**
     * Kind 23 forwards the change to the ActionMenuView's C, if set. Otherwise every entry's a.t()
     * runs unless a presenter exists and its k() returns true.
     */
    override fun onModeChange(menu: MenuModel) {
        if (kind == 23) {
            val actionMenuView = target as ActionMenuView
            val callback = actionMenuView.C
            if (callback != null) callback.onModeChange(menu)
        } else {
            val toolbar = target as Toolbar
            val presenter = toolbar.i.B
            if (presenter == null || !presenter.k()) {
                @Suppress("UNCHECKED_CAST")
                for (provider in (toolbar.O.l as CopyOnWriteArrayList<G_2>)) {
                    provider.a.t()
                }
            }
        }
    }

    companion object {
        // Picks the wrapped object for the given kind.
        private fun targetFor(kind: Int): Any = when (kind) {
            13 -> ConnectionReuse(Scheduler.SHARED)
            14 -> ArrayDeque<HeaderParser>(0)
            16 -> ArrayList<Any?>()
            // The holder starts at InitialState, so the first updateState call always replaces it
            // with the new state.
            18 -> AtomicStateHolder(InitialState.INSTANCE)
            else -> BoundedCache(500L)
        }
    }
}
