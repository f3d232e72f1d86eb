// Stand-in for the social SDK's purchase verification by its server (a billing service, not
// rebuilt here): it finds no paid purchase and keeps the checkpoint.
package im.getsocial.sdk.internal.util;

import im.getsocial.sdk.Callback;
import im.getsocial.sdk.internal.entities.VerifyResult;

import java.util.Collections;

public class PurchaseVerifier {

    public static void verify(byte[] purchases, byte[] signatures, String checkpoint, Callback callback) {
        callback.onSuccess(new VerifyResult(Collections.emptyList(), checkpoint));
    }
}
