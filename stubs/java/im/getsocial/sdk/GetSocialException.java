// Stand-in for the social SDK's GetSocialException (the SDK is not served by any registry):
// the error that its callbacks report.
package im.getsocial.sdk;

public class GetSocialException extends Exception {
    private final int errorCode;

    public GetSocialException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
