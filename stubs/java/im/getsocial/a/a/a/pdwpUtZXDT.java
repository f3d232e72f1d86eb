// Stand-in for the social SDK's JSON parse exception (the SDK is not served by any registry).
package im.getsocial.a.a.a;

public class pdwpUtZXDT extends Exception {

    public pdwpUtZXDT(int errorType) {
        this(errorType, "JSON error " + errorType);
    }

    public pdwpUtZXDT(int errorType, String message) {
        super(message);
    }
}
