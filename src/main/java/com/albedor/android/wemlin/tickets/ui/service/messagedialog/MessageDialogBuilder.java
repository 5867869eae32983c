/*
 * Turns a MessageModel into an AlertDialog whose title, body and button labels are localized for
 * the app's locale, with German as the fallback. createDialog maps up to three buttons onto the
 * positive, negative and neutral slots. For each button it asks createClickListener for a handler,
 * which chooses its behaviour from the button's action type. Handlers for link and dismiss actions
 * report the message as shown to the MessagesManagementService given to the constructor. Every
 * handler closes the dialog only when the action's dismiss flag is set.
 */
package com.albedor.android.wemlin.tickets.ui.service.messagedialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.messaging.MessagesManagementService;
import com.albedor.android.wemlin.tickets.service.messaging.TextLocalizer;
import com.albedor.android.wemlin.tickets.service.messaging.models.MessageButton;
import com.albedor.android.wemlin.tickets.service.messaging.models.MessageModel;

import java.util.List;
import java.util.Locale;

public final class MessageDialogBuilder {

    /**
     * Action types a button can carry; createClickListener matches the upper-cased type string
     * against these names, so "link" selects LINK.
     */
    public enum MessageButtonAction {
        LINK,
        REMIND,
        DISMISS
    }

    MessagesManagementService messagesManagementService;
    private TextLocalizer messagesTextService;
    /**
     * Language code passed to TextLocalizer as the fallback whenever a text has no entry for the
     * current locale.
     */
    private String defaultLanguage = "de";

    public MessageDialogBuilder(TextLocalizer messagesTextService, MessagesManagementService messagesManagementService) {
        this.messagesTextService = messagesTextService;
        this.messagesManagementService = messagesManagementService;

    }

    public final AlertDialog createDialog(final Activity activity, final MessageModel message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The current language comes from the locale string resource, so it follows the resource
        // set Android picked for the device.
        String language = TicketsApplication.getInstance().getString(R.string.locale);
        String title = TextLocalizer.localizeWithFallback(defaultLanguage, language, message.getTitle());
        String msgTxt = TextLocalizer.localizeWithFallback(defaultLanguage, language, message.getMessage());
        // An empty title or message is left unset, so the dialog shows no empty header or body.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(msgTxt)) {
            builder.setMessage(msgTxt);
        }
        List<MessageButton> buttons = message.getButtons();
        // With buttons the dialog is not cancelable, so back or an outside tap cannot close it and
        // one of the buttons must be used; without buttons it stays cancelable so the user can
        // still leave it.
        if (buttons != null && buttons.size() > 0) {
            int count = 0;
            builder.setCancelable(false);
            for (final MessageButton button : message.getButtons()) {
                // Buttons fill slots by position: first positive, second negative, third neutral;
                // with four buttons the fourth gets no slot and is not shown.
                if (count == 0) {
                    builder.setPositiveButton(buttonText(language, button), createClickListener(activity, button, message));
                }
                if (count == 1) {
                    builder.setNegativeButton(buttonText(language, button), createClickListener(activity, button, message));
                }
                if (count == 2) {
                    builder.setNeutralButton(buttonText(language, button), createClickListener(activity, button, message));
                }
                count++;
            }
        } else {
            builder.setCancelable(true);
        }
        return builder.create();
    }

    private DialogInterface.OnClickListener createClickListener(final Activity activity, final MessageButton button,
                                                                final MessageModel message) {
        // Enum.valueOf throws IllegalArgumentException for a type that names no constant, so an
        // unknown action type makes dialog creation fail.
        MessageButtonAction action = MessageButtonAction.valueOf(button.getAction().getType().toUpperCase(Locale.ROOT));
        DialogInterface.OnClickListener listener = null;
        switch (action) {
            case LINK:
                listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        String link = button.getAction().getData();
                        // Opens the action's data as a URI with whatever app handles ACTION_VIEW,
                        // then records the message as shown, passing the dismiss flag along.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        activity.startActivity(intent);
                        messagesManagementService.setShown(message.getId(), button.getAction().isDismiss());
                        if (button.getAction().isDismiss()) {
                            dialog.dismiss();
                        }
                    }
                };
                break;
            case REMIND:
                listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // A reminder records nothing with the management service, unlike the link
                        // and dismiss actions.
                        if (button.getAction().isDismiss()) {
                            dialog.dismiss();
                        }
                    }
                };
                break;
            case DISMISS:
                listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Records the message as shown with true regardless of the button's
                        // dismiss flag; only closing the dialog depends on the flag.
                        messagesManagementService.setShown(message.getId(), true);
                        if (button.getAction().isDismiss()) {
                            dialog.dismiss();
                        }
                    }
                };
                break;
            default:
                break;
        }
        return listener;
    }

    private String buttonText(final String language, final MessageButton button) {
        return TextLocalizer.localizeWithFallback(defaultLanguage, language, button.getTitle());
    }

}
