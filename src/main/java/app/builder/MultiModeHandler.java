package app.builder;

import com.example.taxipro.UpdateUtils;
import com.example.taxipro.FavoriteStandsActivity;
import com.example.taxipro.RequestCallback;
import com.example.taxipro.ResponseCallback;
import com.example.taxipro.StatusPoller;

// Types of the recorded library code (not on the class path here):
/*
import app.dialog.DialogKeyListener;
import app.encoded.EncodedBytes;
import app.keys.KeyBuilder;
import app.options.TranscodeOptions;
import app.resource.ResourceRef;
import app.transcode.Transcoder;
import app.ui.DismissListener2;

import androidx.appcompat.app.AlertController$RecycleListView;

import com.google.android.gms.internal.firebase_auth_api.A3_2;
import com.google.android.gms.internal.firebase_auth_api.C0_2;
import com.google.android.gms.internal.firebase_auth_api.C3_2;
import com.google.android.gms.internal.firebase_auth_api.C5;
import com.google.android.gms.internal.firebase_auth_api.J4;
import com.google.android.gms.internal.firebase_auth_api.K2_2;
import com.google.android.gms.internal.firebase_auth_api.W;
import com.google.android.gms.internal.firebase_auth_api.b0_2;
import com.google.android.gms.internal.firebase_auth_api.c0_2;
import com.google.android.gms.internal.firebase_auth_api.c4_2;
import com.google.android.gms.internal.firebase_auth_api.f4_2;
import com.google.android.gms.internal.firebase_auth_api.g0_2;
import com.google.android.gms.internal.firebase_auth_api.n5;
import com.google.android.recaptcha.internal.B8;
*/

/**
 * The favourite-stands save callbacks (mode 4) and the friends online poll callback (other modes).
 */
public class MultiModeHandler implements RequestCallback, ResponseCallback {
    public final int mode;

    public final Object delegate;

    public final int value;

    // Recorded library code that R8 merged into this class (Glide's BitmapBytesTranscoder, a
    // Material sheet accessibility command, firebase-auth's shaded Tink AES-SIV / AES-CTR-HMAC
    // decryption, a reCAPTCHA block cipher and appcompat's AlertDialog.Builder). The real
    // libraries do this themselves and no app code reaches it through this class.
    /*
    @Override
    public int a() {
        switch (this.mode) {
            case 6:
                return this.value;
            default:
                return this.value;
        }
    }
    */

    @Override
    public void onSuccess(org.json.JSONObject response) {
        switch (this.mode) {
            case 4:
                int requestId = this.value;
                FavoriteStandsActivity favoriteStandsActivity = (FavoriteStandsActivity) this.delegate;
                if (FavoriteStandsActivity.revalidateIfCurrent(favoriteStandsActivity, requestId)) {
                    favoriteStandsActivity.busy = false;
                    favoriteStandsActivity.setResult(-1);
                    favoriteStandsActivity.finish();
                }
                return;
            default:
                int pollId = this.value;
                StatusPoller statusPoller = (StatusPoller) this.delegate;
                if (StatusPoller.isCurrent(statusPoller, pollId)) {
                    statusPoller.active = false;
                    try {
                        org.json.JSONArray friends = response.getJSONArray("friends");
                        java.util.HashMap onlineById = new java.util.HashMap();
                        java.util.HashMap namesById = new java.util.HashMap();
                        for (int index = 0; index < friends.length(); index++) {
                            org.json.JSONObject friend = friends.getJSONObject(index);
                            String friendId = friend.getString("id");
                            int online = friend.getInt("is_online");
                            if (!friendId.isEmpty()) {
                                if (!"0".equals(friendId)) {
                                    if ((online == 0 || online == 1) && !onlineById.containsKey(friendId)) {
                                        onlineById.put(friendId, online == 1);
                                        namesById.put(friendId, UpdateUtils.sanitizeDriverName(friend.optString("name", ""), response.optBoolean("friend_display_names", false)));
                                    } else {
                                        throw new java.lang.IllegalArgumentException("Invalid friend snapshot");
                                    }
                                } else {
                                    throw new java.lang.IllegalArgumentException("Invalid friend snapshot");
                                }
                            } else {
                                throw new java.lang.IllegalArgumentException("Invalid friend snapshot");
                            }
                        }
                        java.util.ArrayList names = new java.util.ArrayList();
                        java.util.Iterator iterator = statusPoller.listeners.collectNewKeys(onlineById).iterator();
                        while (iterator.hasNext()) {
                            names.add((String) namesById.get((String) iterator.next()));
                        }
                        if (!names.isEmpty()) {
                            statusPoller.listener.notifySignals(names);
                        }
                    } catch (java.lang.Exception ignored) {
                    }
                }
                return;
        }
    }

    // Recorded library code that R8 merged into this class (Glide's BitmapBytesTranscoder, a
    // Material sheet accessibility command, firebase-auth's shaded Tink AES-SIV / AES-CTR-HMAC
    // decryption, a reCAPTCHA block cipher and appcompat's AlertDialog.Builder). The real
    // libraries do this themselves and no app code reaches it through this class.
    /*
    @Override
    public boolean onViewClicked(android.view.View view) {
        ((com.google.android.material.bottomsheet.BottomSheetBehavior) this.delegate).B(this.value);
        return true;
    }
    */

    @Override
    public void onFailure(String code, String message) {
        int pollId = this.value;
        StatusPoller statusPoller = (StatusPoller) this.delegate;
        if (StatusPoller.isCurrent(statusPoller, pollId)) {
            statusPoller.active = false;
        }
    }

    @Override
    public void onError(String message) {
        int requestId = this.value;
        FavoriteStandsActivity favoriteStandsActivity = (FavoriteStandsActivity) this.delegate;
        if (FavoriteStandsActivity.revalidateIfCurrent(favoriteStandsActivity, requestId)) {
            favoriteStandsActivity.busy = false;
            favoriteStandsActivity.messageView.setText(message);
            favoriteStandsActivity.saveButton.setEnabled(true);
            favoriteStandsActivity.standsList.setEnabled(true);
        }
    }

    // Recorded library code that R8 merged into this class (Glide's BitmapBytesTranscoder, a
    // Material sheet accessibility command, firebase-auth's shaded Tink AES-SIV / AES-CTR-HMAC
    // decryption, a reCAPTCHA block cipher and appcompat's AlertDialog.Builder). The real
    // libraries do this themselves and no app code reaches it through this class.
    /*
    @Override
    public byte[] f(int offset, byte[] key, byte[] ciphertext) throws java.security.GeneralSecurityException {
        switch (this.mode) {
            case 6:
                if (ciphertext.length < offset) {
                    throw new java.security.GeneralSecurityException("ciphertext too short");
                }
                byte[] payload = java.util.Arrays.copyOfRange(ciphertext, offset, ciphertext.length);
                K2_2 parameters = (K2_2) this.delegate;
                byte[] firstKeyBytes = java.util.Arrays.copyOf(key, parameters.a);
                byte[] secondKeyBytes = java.util.Arrays.copyOfRange(key, parameters.a, parameters.b + parameters.a);
                KeyBuilder builder = new KeyBuilder(11);
                builder.parameters = parameters;
                builder.primaryKey = new c0_2(5, g0_2.a(firstKeyBytes));
                builder.secondaryKey = new c0_2(5, g0_2.a(secondKeyBytes));
                return b0_2.a(builder.build()).b(payload, J4.d0);
            default:
                if (ciphertext.length < offset) {
                    throw new java.security.GeneralSecurityException("ciphertext too short");
                }
                byte[] sivPayload = java.util.Arrays.copyOfRange(ciphertext, offset, ciphertext.length);
                f4_2 keyFactory = new f4_2(11);
                keyFactory.j = (C3_2) this.delegate;
                keyFactory.k = new c0_2(5, g0_2.a(key));
                A3_2 sivKey = keyFactory.i();
                W siv = new W(((g0_2) sivKey.j.j).b(), sivKey.k);
                byte[][] associatedData = {J4.d0};
                byte[] outputPrefix = siv.c;
                int prefixLength = outputPrefix.length;
                int payloadLength = sivPayload.length;
                int bodyStart = prefixLength + 16;
                if (payloadLength < bodyStart) {
                    throw new java.security.GeneralSecurityException("Ciphertext too short.");
                }
                if (!n5.b(outputPrefix, sivPayload)) {
                    throw new java.security.GeneralSecurityException("Decryption failed (OutputPrefix mismatch).");
                }
                javax.crypto.Cipher cipher = (javax.crypto.Cipher) W.f.get();
                byte[] expectedTag = java.util.Arrays.copyOfRange(sivPayload, prefixLength, bodyStart);
                byte[] counter = (byte[]) expectedTag.clone();
                // the CTR counter is the tag with two bits cleared
                counter[8] &= 0x7f;
                counter[12] &= 0x7f;
                cipher.init(2, new javax.crypto.spec.SecretKeySpec(siv.b, "AES"), new javax.crypto.spec.IvParameterSpec(counter));
                int bodyLength = payloadLength - bodyStart;
                byte[] plaintext = cipher.doFinal(sivPayload, bodyStart, bodyLength);
                int xorIndex = 0;
                if (bodyLength == 0 && plaintext == null && "The Android Project".equals(java.lang.System.getProperty("java.vendor"))) {
                    plaintext = new byte[0];
                }
                byte[][] macInputs = java.util.Arrays.copyOf(associatedData, 2);
                macInputs[1] = plaintext;
                int inputCount = macInputs.length;
                C5 mac = siv.a;
                byte[] computedTag;
                // recompute the synthetic tag over the associated data and the plaintext
                if (inputCount != 0) {
                    byte[] digest = mac.a(16, W.d);
                    int inputIndex = 0;
                    int lastIndex;
                    while (true) {
                        lastIndex = macInputs.length - 1;
                        if (inputIndex >= lastIndex) {
                            break;
                        }
                        byte[] input = macInputs[inputIndex];
                        if (input == null) {
                            input = new byte[0];
                        }
                        digest = J4.U(C0_2.F(digest), mac.a(16, input));
                        inputIndex++;
                    }
                    byte[] lastInput = macInputs[lastIndex];
                    int lastLength = lastInput.length;
                    byte[] finalBlock;
                    if (lastLength >= 16) {
                        int digestLength = digest.length;
                        if (lastLength < digestLength) {
                            throw new IllegalArgumentException("xorEnd requires a.length >= b.length");
                        }
                        finalBlock = java.util.Arrays.copyOf(lastInput, lastLength);
                        for (; xorIndex < digest.length; xorIndex++) {
                            finalBlock[lastLength - digestLength + xorIndex] ^= digest[xorIndex];
                        }
                    } else {
                        int shortLength = lastInput.length;
                        if (shortLength >= 16) {
                            throw new IllegalArgumentException("x must be smaller than a block.");
                        }
                        byte[] padded = java.util.Arrays.copyOf(lastInput, 16);
                        padded[shortLength] = -128;
                        finalBlock = J4.U(padded, C0_2.F(digest));
                    }
                    computedTag = mac.a(16, finalBlock);
                } else {
                    computedTag = mac.a(16, W.e);
                }
                if (!java.security.MessageDigest.isEqual(expectedTag, computedTag)) {
                    throw new javax.crypto.AEADBadTagException("Integrity check failed.");
                }
                return plaintext;
        }
    }
    */

    @Override
    public void onMessage(String message) {
        FavoriteStandsActivity favoriteStandsActivity = (FavoriteStandsActivity) this.delegate;
        if (favoriteStandsActivity.resumed && this.value == favoriteStandsActivity.requestId) {
            favoriteStandsActivity.resetState();
            favoriteStandsActivity.messageView.setText(message);
        }
    }

    // Recorded library code that R8 merged into this class (Glide's BitmapBytesTranscoder, a
    // Material sheet accessibility command, firebase-auth's shaded Tink AES-SIV / AES-CTR-HMAC
    // decryption, a reCAPTCHA block cipher and appcompat's AlertDialog.Builder). The real
    // libraries do this themselves and no app code reaches it through this class.
    /*
    // Runs Feistel rounds over (value, word) with the four-int key until the sum reaches its end value,
    // then writes both words big-endian into the first eight bytes.
    public void writeBlock(int word, byte[] out) {
        int sum = 0;
        int state = 2055825325;
        int left = 0;
        int shift24 = 0;
        int shift16 = 0;
        int byteMask = 0;
        int two = 0;
        int shift8 = 0;
        int keyMask = 0;
        int four = 0;
        int right = 0;
        int five = 0;
        int six = 0;
        int seven = 0;
        int endSum = 0;
        int delta = 0;
        int shift11 = 0;
        while (state != 1173404700) {
            switch (state) {
                case 1523783727:
                    int exitState = state - 350379027;
                    state += 370337140;
                    if (sum == endSum) {
                        state = exitState;
                    }
                    break;
                case 2055825325:
                    state -= 532041598;
                    left = this.value;
                    keyMask = 3;
                    byteMask = 255;
                    seven = 7;
                    six = 6;
                    two = 2;
                    shift24 = 24;
                    shift11 = 11;
                    delta = 1340169305;
                    five = 5;
                    four = 4;
                    endSum = -64255200;
                    shift16 = 16;
                    shift8 = 8;
                    right = word;
                    sum = 0;
                    break;
                default:
                    int[] key = (int[]) this.delegate;
                    left += (right << four ^ right >>> five) + right ^ sum + key[sum & keyMask];
                    sum += delta;
                    right += (left << four ^ left >>> five) + left ^ key[sum >>> shift11 & keyMask] + sum;
                    state -= 370337140;
                    break;
            }
        }
        out[0] = (byte) (left >> shift24);
        out[1] = (byte) ((((left >> shift16) & byteMask) << shift24) >> shift24);
        out[two] = (byte) ((((left >> shift8) & byteMask) << shift24) >> shift24);
        out[keyMask] = (byte) (((left & byteMask) << shift24) >> shift24);
        out[four] = (byte) (right >> shift24);
        out[five] = (byte) ((((right >> shift16) & byteMask) << shift24) >> shift24);
        out[six] = (byte) ((((right >> shift8) & byteMask) << shift24) >> shift24);
        out[seven] = (byte) (((right & byteMask) << shift24) >> shift24);
    }

    @Override
    public ResourceRef compressBitmap(ResourceRef resource, TranscodeOptions options) {
        java.io.ByteArrayOutputStream byteArrayOutputStream = new java.io.ByteArrayOutputStream();
        ((android.graphics.Bitmap) resource.get()).compress((android.graphics.Bitmap.CompressFormat) this.delegate, this.value, byteArrayOutputStream);
        resource.recycle();
        return new EncodedBytes(byteArrayOutputStream.toByteArray());
    }

    public androidx.appcompat.app.g buildDialog() {
        androidx.appcompat.app.c_2 params = (androidx.appcompat.app.c_2) this.delegate;
        androidx.appcompat.app.g alertDialog = new androidx.appcompat.app.g(params.a, this.value);
        android.view.View customTitle = params.e;
        androidx.appcompat.app.f_2 controller = alertDialog.n;
        if (customTitle != null) {
            controller.w = customTitle;
        } else {
            java.lang.CharSequence title = params.d;
            if (title != null) {
                controller.d = title;
                android.widget.TextView titleView = controller.u;
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
            android.graphics.drawable.Drawable icon = params.c;
            if (icon != null) {
                controller.s = icon;
                android.widget.ImageView iconView = controller.t;
                if (iconView != null) {
                    iconView.setVisibility(0);
                    controller.t.setImageDrawable(icon);
                }
            }
        }
        java.lang.CharSequence message = params.f;
        if (message != null) {
            controller.e = message;
            android.widget.TextView messageView = controller.v;
            if (messageView != null) {
                messageView.setText(message);
            }
        }
        java.lang.String positiveText = params.g;
        if (positiveText != null) {
            controller.c(-1, positiveText, params.h);
        }
        java.lang.String negativeText = params.i;
        if (negativeText != null) {
            controller.c(-2, negativeText, params.j);
        }
        java.lang.String neutralText = params.k;
        if (neutralText != null) {
            controller.c(-3, neutralText, null);
        }
        if (params.o != null || params.p != null) {
            AlertController$RecycleListView listView = (AlertController$RecycleListView) params.b.inflate(controller.A, (android.view.ViewGroup) null);
            int itemLayout = params.t ? controller.B : controller.C;
            Object adapter = params.p;
            if (adapter == null) {
                adapter = new androidx.appcompat.app.e_2(params.a, itemLayout, android.R.id.text1, params.o);
            }
            controller.x = (android.widget.ListAdapter) adapter;
            controller.y = params.u;
            if (params.q != null) {
                listView.setOnItemClickListener(new androidx.appcompat.app.b_2(params, controller));
            }
            if (params.t) {
                listView.setChoiceMode(1);
            }
            controller.f_3 = listView;
        }
        android.view.View customView = params.r;
        if (customView != null) {
            if (params.s) {
                controller.g = customView;
                controller.h = true;
            } else {
                controller.g = customView;
                controller.h = false;
            }
        }
        alertDialog.setCancelable(params.l);
        if (params.l) {
            alertDialog.setCanceledOnTouchOutside(true);
        }
        alertDialog.setOnCancelListener(params.m);
        alertDialog.setOnDismissListener(null);
        DialogKeyListener keyListener = params.n;
        if (keyListener != null) {
            alertDialog.setOnKeyListener(keyListener);
        }
        return alertDialog;
    }

    public void setButton(String text, android.content.DialogInterface.OnClickListener listener) {
        androidx.appcompat.app.c_2 params = (androidx.appcompat.app.c_2) this.delegate;
        params.g = text;
        params.h = listener;
    }

    public androidx.appcompat.app.g showDialog() {
        androidx.appcompat.app.g alertDialog = buildDialog();
        alertDialog.show();
        return alertDialog;
    }

    public MultiModeHandler(int[] key, int value) {
        this.mode = 8;
        int length = key.length;
        if (length != 4) {
            int digits = String.valueOf(length).length();
            StringBuilder message = new StringBuilder(digits + 44);
            message.append(B8.a(""));
            message.append(length);
            message.append(B8.a(""));
            throw new IllegalArgumentException(message.toString());
        }
        this.value = value;
        this.delegate = key;
    }
    */

    public MultiModeHandler(Object target, int value, int mode) {
        this.mode = mode;
        this.delegate = target;
        this.value = value;
    }

    // Recorded library code that R8 merged into this class (Glide's BitmapBytesTranscoder, a
    // Material sheet accessibility command, firebase-auth's shaded Tink AES-SIV / AES-CTR-HMAC
    // decryption, a reCAPTCHA block cipher and appcompat's AlertDialog.Builder). The real
    // libraries do this themselves and no app code reaches it through this class.
    /*
    public MultiModeHandler() {
        this.mode = 1;
        this.delegate = android.graphics.Bitmap.CompressFormat.JPEG;
        this.value = 100;
    }
    */

    public MultiModeHandler(int value, Object target, int mode) {
        this.mode = mode;
        this.value = value;
        this.delegate = target;
    }

    // Recorded library code that R8 merged into this class (Glide's BitmapBytesTranscoder, a
    // Material sheet accessibility command, firebase-auth's shaded Tink AES-SIV / AES-CTR-HMAC
    // decryption, a reCAPTCHA block cipher and appcompat's AlertDialog.Builder). The real
    // libraries do this themselves and no app code reaches it through this class.
    /*
    public MultiModeHandler(C3_2 parameters) {
        this.mode = 7;
        this.delegate = parameters;
        this.value = parameters.a;
    }

    public MultiModeHandler(android.content.Context context) {
        this.mode = 3;
        int theme = androidx.appcompat.app.g.g(context, 0);
        this.delegate = new androidx.appcompat.app.c_2(new android.view.ContextThemeWrapper(context, androidx.appcompat.app.g.g(context, theme)));
        this.value = theme;
    }

    public MultiModeHandler(K2_2 parameters) {
        this.mode = 6;
        this.delegate = parameters;
        this.value = parameters.a + parameters.b;
    }
    */
}
