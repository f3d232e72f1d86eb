// Stand-in for the social SDK's GetSocialUi (the SDK is not served by any registry): the entry to
// the invites view.
package im.getsocial.sdk.ui;

import im.getsocial.sdk.ui.invites.InvitesViewBuilder;

public final class GetSocialUi {
    private GetSocialUi() {
    }

    public static InvitesViewBuilder createInvitesView() {
        return new InvitesViewBuilder();
    }
}
