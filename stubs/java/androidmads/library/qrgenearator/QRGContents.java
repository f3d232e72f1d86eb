// Stand-in for QRGenerator's QRGContents (not served by any registry): the kinds of content a
// QR code can hold.
package androidmads.library.qrgenearator;

public final class QRGContents {
    private QRGContents() {
    }

    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";

        private Type() {
        }
    }
}
