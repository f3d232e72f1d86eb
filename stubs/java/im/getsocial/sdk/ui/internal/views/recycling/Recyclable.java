// Stand-in for the social SDK's Recyclable (the SDK is not served by any registry): a view that
// frees what it holds when a list recycles it.
package im.getsocial.sdk.ui.internal.views.recycling;

public interface Recyclable {
    void recycle();
}
