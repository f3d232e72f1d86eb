// Stand-in for the social SDK's invites view (the SDK is not served by any registry): a dialog
// on the activity in front listing the registered channel plugins that are available and the
// system share sheet; a pick sends an invite text with a link that carries the link params.
package im.getsocial.sdk.ui.invites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import im.getsocial.sdk.invites.InviteCallback;
import im.getsocial.sdk.invites.InviteChannel;
import im.getsocial.sdk.invites.InviteChannelPlugin;
import im.getsocial.sdk.invites.InvitePackage;
import im.getsocial.sdk.invites.InviteService;
import im.getsocial.sdk.invites.LinkParams;
import im.getsocial.sdk.ui.ViewStateListener;

public class InvitesViewBuilder {
    private static final String NATIVE_SHARE = "nativeshare";

    private String windowTitle;
    private LinkParams linkParams;
    private InviteUiCallback inviteCallback;
    private ViewStateListener viewStateListener;

    public InvitesViewBuilder setWindowTitle(String windowTitle) {
        this.windowTitle = windowTitle;
        return this;
    }

    public InvitesViewBuilder setLinkParams(LinkParams linkParams) {
        this.linkParams = linkParams;
        return this;
    }

    public InvitesViewBuilder setInviteCallback(InviteUiCallback inviteCallback) {
        this.inviteCallback = inviteCallback;
        return this;
    }

    public InvitesViewBuilder setViewStateListener(ViewStateListener viewStateListener) {
        this.viewStateListener = viewStateListener;
        return this;
    }

    /** False when the app has no activity to show the view on. */
    public boolean show() {
        final Activity activity = InviteService.foregroundActivity();
        if (activity == null) {
            return false;
        }
        final List<InviteChannel> channels = new ArrayList<>();
        final List<InviteChannelPlugin> plugins = new ArrayList<>();
        for (Map.Entry<String, InviteChannelPlugin> plugin : InviteService.plugins().entrySet()) {
            String id = plugin.getKey();
            InviteChannel channel = new InviteChannel(id, id.isEmpty() ? id : Character.toUpperCase(id.charAt(0)) + id.substring(1));
            if (plugin.getValue().isAvailableForDevice(channel)) {
                channels.add(channel);
                plugins.add(plugin.getValue());
            }
        }
        // The share-sheet entry always gets the fixed German label "Andere Apps", not a text from
        // Localization, so it stays German whatever language the SDK resolves, unlike the SDK's
        // own invites view, whose labels follow that language.
        channels.add(new InviteChannel(NATIVE_SHARE, "Andere Apps"));
        String[] names = new String[channels.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = channels.get(i).getChannelName();
        }
        String url = InviteService.link(activity, linkParams);
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        // The invite text is also a fixed German sentence around the app's label and the link,
        // whatever the SDK language, where the SDK's invite text is not fixed in code this way.
        final InvitePackage invitePackage = new InvitePackage("Schau Dir " + appName + " an: " + url, url);

        new AlertDialog.Builder(activity)
                .setTitle(windowTitle)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InviteChannel channel = channels.get(which);
                        if (which < plugins.size()) {
                            plugins.get(which).presentChannelInterface(channel, invitePackage, forwardTo(channel.getChannelId()));
                        } else {
                            share(activity, invitePackage, forwardTo(channel.getChannelId()));
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (viewStateListener != null) {
                            viewStateListener.onClose();
                        }
                    }
                })
                .show();
        if (viewStateListener != null) {
            viewStateListener.onOpen();
        }
        return true;
    }

    private void share(Activity activity, InvitePackage invitePackage, InviteCallback callback) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, invitePackage.getText());
        try {
            activity.startActivity(Intent.createChooser(send, windowTitle));
            callback.onComplete();
        } catch (ActivityNotFoundException e) {
            callback.onError(e);
        }
    }

    private InviteCallback forwardTo(final String channelId) {
        return new InviteCallback() {
            @Override
            public void onComplete() {
                if (inviteCallback != null) {
                    inviteCallback.onComplete(channelId);
                }
            }

            @Override
            public void onCancel() {
                if (inviteCallback != null) {
                    inviteCallback.onCancel(channelId);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (inviteCallback != null) {
                    inviteCallback.onError(channelId, throwable);
                }
            }
        };
    }
}
