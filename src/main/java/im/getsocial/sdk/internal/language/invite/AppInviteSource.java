/*
 * Holds the invite link as an injection source tagged APP, and also copies each new link into
 * InviteLinkStore.
 */
package im.getsocial.sdk.internal.language.invite;

import im.getsocial.sdk.internal.core.injection.Source;
import im.getsocial.sdk.internal.core.injection.SourceProvider;

public class AppInviteSource implements SourceProvider {
	private String inviteLink;

	public final String getInviteLink() {
		return inviteLink;
	}

	public final void setInviteLink(final String inviteLink) {
		this.inviteLink = inviteLink;
		// Every set also updates the shared store. The getter reads only this instance's field.
		im.getsocial.sdk.invites.InviteLinkStore.setInviteLink(this.inviteLink);
	}

	@Override
	public final Source getSource() {
		return Source.APP;
	}
}
