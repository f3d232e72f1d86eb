// Stand-in for ChatKit's IDialog (ChatKit is not served by any registry): the type of a chat in
// a dialogs list.
package com.stfalcon.chatkit.commons.models;

public interface IDialog<MESSAGE extends IMessage> {
}
