/*
 * Fragment that, once added to an activity, checks its result handler and code, builds an intent
 * whose action depends on whether the code is paid with or registered, and starts it for a result.
 * The public entry points set the code, handler and activity, then commit the fragment, and the
 * attach callbacks run the validation and launch. Outcomes from validation, launch and
 * onActivityResult go through notifyResult, which calls the handler and removes the fragment
 * again. The environment comes from the fragment arguments set by create, falling back to
 * production, and the action strings come from a table filled once in the static initializer.
 */
package ch.melrivel.payment.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import ch.api.client.RuntimeFlags;

import java.net.URISyntaxException;

/**
 * Fragment that starts the payment app for a code and reports the outcome to a result handler.
 */
public  class Melrivel extends Fragment {

    /**
     * The action strings, the URI part and the extra key are all copied from the static strings
     * table in the constructor.
     */
    private final String uofAction;
    private final String codeAction;
    private final String uriScheme;
    private final String codeExtraKey;
    /**
     * Set by payWithCode and cleared by registerForUOF; getAction reads it to choose between the
     * two actions.
     */
    private boolean isPayWithCode;
    private final int requestCode;
    private final int resultOkCode;
    /**
     * Bundle key under which create stores the environment and readEnvironment looks it up; it
     * holds the first value the static initializer produces.
     */
    private static final String environmentKey;

    // Decodes the obfuscated string constants.
    static {
        // Eight slots; the loop fills indexes 0 to 7 in order, and the array then becomes the
        // strings table.
        String[] decoded = new String[8];
        int index = 0;
        String encoded = "";
        // Step starts at 7, so the first produced value goes to keyValue. Step -1 then hits the
        // default case, which writes slot 0, and each following step writes the next slot until
        // step 6 writes slot 7 and leaves the outer loop.
        int step = 7;
        String keyValue = null;
        String[] table = null;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int skip;
            if (length <= 1) {
                skip = 0;
            } else {
                skip = 1;
            }
            while (true) {
                if (skip == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        // Each character is XORed with one of five fixed masks chosen by its
                        // position modulo 5, so applying the same masks again restores it.
                        char c = buffer[pos];
                        int mask;
                        switch (keyPos % 5) {
                            case 0:
                                mask = 95;
                                break;
                            case 1:
                                mask = 57;
                                break;
                            case 2:
                                mask = 24;
                                break;
                            case 3:
                                mask = 74;
                                break;
                            default:
                                mask = 114;
                                break;
                        }
                        buffer[pos] = (char) (mask ^ c);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    skip = 1;
                    continue;
                }
                if (length <= pos) {
                    // The interned value is stored according to the current step, and the outer
                    // loop then restarts with the next input.
                    String value = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            decoded[index] = value;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            decoded[index] = value;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            decoded[index] = value;
                            table = decoded;
                            break outer;
                        case 7:
                            keyValue = value;
                            encoded = "";
                            step = -1;
                            continue outer;
                        default:
                            decoded[index] = value;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                skip = 0;
            }
        }
        environmentKey = keyValue;
        strings = table;
    }

    /**
     * Declared after the static block; Java still allows the block to assign it, because the
     * assignment uses the simple name.
     */
    private final static String strings[];
    private String environment;
    private String code;
    private Parameters resultHandler;
    private Activity activity;


    /**
     * Relies on the static table, which class initialization fills before any instance can exist.
     */
    public Melrivel() {
        uofAction = strings[7];
        codeAction = strings[6];
        uriScheme = strings[3];
        codeExtraKey = strings[4];
        requestCode = 123246345;
        resultOkCode = -1; // Activity.RESULT_OK

    }

    /**
     * Adds this fragment to the given activity and starts the UOF registration.
     *
     * @param code the code handed to the payment app
     * @param params the handler that receives the result
     * @param activity activity
     */
    public void registerForUOF(String code, Parameters params, Activity activity) {
        int currentState = MelrivelPayResult.state;
        resultHandler = params;
        this.code = code;
        this.activity = activity;
        isPayWithCode = false;
        // The fields are set before the commit because the attach callbacks triggered by this
        // transaction read them; strings[5] is the fragment tag.
        this.activity.getFragmentManager().beginTransaction().add(this, strings[5]).commit();
        if (currentState != 0) {
            RuntimeFlags.enabled = !RuntimeFlags.enabled ? true : false;
        }

    }

    /**
     * Adds this fragment to the given activity and starts the payment with the given code.
     *
     * @param code the code handed to the payment app
     * @param params the handler that receives the result
     * @param activity activity
     */

    public void payWithCode(String code, Parameters params, Activity activity) {
        int currentState = MelrivelPayResult.state;
        resultHandler = params;
        this.code = code;
        this.activity = activity;
        isPayWithCode = true;
        this.activity.getFragmentManager().beginTransaction().add(this, strings[5]).commit();
        if (RuntimeFlags.enabled) {
          currentState++;
          MelrivelPayResult.state = currentState;
        }
    }

    /**
     * From API 23 the platform calls this overload, and its super call also invokes
     * onAttach(Activity); the SDK check there keeps validation from running twice.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        validateAndStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this overload is called, so validation starts here.
        if (Build.VERSION.SDK_INT < 23) {
            validateAndStart();
        }
    }

    private void validateAndStart() {
        int currentState = MelrivelPayResult.state;
        // The environment is read before the checks, so any later launch uses the value from the
        // arguments.
        readEnvironment(getArguments());
        // With state zero, a missing handler or an empty code is reported and the launch is
        // skipped; otherwise execution goes on to the next step.
        if (!hasResultHandler()) {
            notifyResult(MelrivelPayResult.TW_ANDROID_RESULT_HANDLER_IS_NULL);
            if (currentState == 0) {
                return;
            }
        }

        if (!hasValidCode()) {
            notifyResult(MelrivelPayResult.TW_T_CODE_FORMAT_INVALID);
            if (currentState == 0) {
                return;
            }
        }

        startPaymentIntent();
    }

    private boolean hasResultHandler() {
        return resultHandler != null;
    }

    private boolean hasValidCode() {
        // Null and empty codes are both rejected; a code made only of spaces passes.
        return code != null && !code.isEmpty();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results carrying any other request code are passed to super only and not reported.
        if (requestCode == this.requestCode) {
            // RESULT_OK reports success; any other result code, such as a cancel, reports an
            // error.
            if (resultCode == this.resultOkCode) {
                notifyResult(MelrivelPayResult.TW_B_SUCCESS);
                if (MelrivelPayResult.state == 0) {
                    return;
                }
            }

            notifyResult(MelrivelPayResult.TW_B_ERROR);
        }
    }

    /**
     * A pay-with-code call uses codeAction when state is zero; registration always uses uofAction.
     */
    private String getAction() {
        if (isPayWithCode) {
            if (MelrivelPayResult.state == 0) {
                return codeAction;
            }
        }
        return uofAction;
    }

    private void startPaymentIntent() {
        Intent intent = buildIntent(code);
        if (intent != null) {
            // resolveActivity returns null when no installed app handles the action, and that case
            // is reported as app not installed. After a successful start the fragment stays
            // attached until onActivityResult reports and removes it.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null)
            {
                startActivityForResult(intent, requestCode);
                if (MelrivelPayResult.state == 0) {
                    return;
                }
            }
            notifyResult(MelrivelPayResult.TW_B_APP_NOT_INSTALLED);
        }
    }

    private Intent buildIntent(String code) {
        String action = getAction();
        Intent intent = new Intent(action);
        // The code is the only extra, stored under the key from the strings table.
        intent.putExtra(codeExtraKey, code);
        return intent;
    }

    /**
     * The handler is skipped when null, but the fragment is still removed from its activity.
     */
    private void notifyResult(MelrivelPayResult result) {
        if (hasResultHandler())
        {
            resultHandler.onResult(result);
        }

        // activity is null when the fragment was attached without registerForUOF or payWithCode,
        // so the host from getActivity is used instead.
        if (activity == null)
        {
            activity = getActivity();
        }
        activity.getFragmentManager().beginTransaction().remove(this).commit();
    }

    private String buildUri(String action) {
        return strings[1] +
                action +
                strings[2] +
                uriScheme +
                environment +
                strings[0];
    }

    private void readEnvironment(Bundle arguments) {
        if (arguments != null) {
            // A missing key falls back to the production value.
            environment = arguments.getString(environmentKey, MelrivelEnvironment.PROD.getValue());
            if (MelrivelPayResult.state == 0) {
                return;
            }
        }
        // Null arguments, as with the no-argument constructor, also give production.
        environment = MelrivelEnvironment.PROD.getValue();
    }


    /**
     * Creates an instance with given environment
     *
     * @param env {@link MelrivelEnvironment}
     * @return {@link Melrivel}
     */
        public static Melrivel create(MelrivelEnvironment env){
        // Arguments set here are kept by the fragment manager when the fragment is recreated,
        // unlike the fields set by the entry points.
        Melrivel fragment = new Melrivel();
        Bundle args = new Bundle();
        args.putString(environmentKey, env.getValue());
        fragment.setArguments(args);
        return fragment;
    }
    private void launchAppIntent(PaymentApp paymentApp, Parameters params, Context context) {
        readEnvironment(getArguments());
        String uri = buildUri(paymentApp.getName());
        Intent pIntent = null;

        try {
            pIntent = Intent.parseUri(uri, 1);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        PackageManager pm = context.getPackageManager();
        ComponentName component = pIntent.resolveActivity(pm);
        if (component != null) {
            context.startActivity(pIntent);

            if (MelrivelPayResult.state == 0) {
                return;
            }
        }

        params.onResult(MelrivelPayResult.TW_B_APP_NOT_INSTALLED);
    }
}
