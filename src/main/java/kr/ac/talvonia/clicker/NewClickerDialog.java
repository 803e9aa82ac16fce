/*
 * Builds a custom dialog from the h_dialog layout, using the Dialog style and animation, with an
 * optional title, up to three buttons, and either a text message or a custom view. Builder
 * collects texts, listeners and flags through chained setters. create() reads them once to fill
 * in, or hide, each part of the inflated layout, so setters called after create() do not change
 * that dialog. Each wired button runs the caller's listener with the dialog and the matching
 * DialogInterface constant, then dismisses the dialog.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adds no behaviour to Dialog; only the constructors are used by Builder.create().
 */
public class NewClickerDialog extends Dialog {
    public NewClickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public NewClickerDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String neutralButtonText;
        private String negativeButtonText;
        private View contentView;

        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                neutralButtonClickListener,
                negativeButtonClickListener;

        /**
         * Read only when a message is set; when true, the message text is centred.
         */
        private boolean SetCenterText;

        /**
         * Starts as false, so a dialog built without setCancelable(true) is not cancelled by the
         * back key or by a touch outside it.
         */
        private boolean mbCancelable;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Does the same as the Context constructor, because an Activity is a Context.
         */
        public Builder(Activity activity) {
            this.context = activity;
        }

        /**
         * 메세지를 설정한다..
         *
         * @param resId String Resource ID
         * @return
         */
        public Builder setMessage(int resId) {
            // Resolves the string resource at once through the builder's context, not when
            // create() runs.
            this.message = (String) context.getText(resId);
            return this;
        }

        /**
         * 메세지를 설정한다..
         *
         * @param message 메세지 String
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;

            return this;
        }

        public Builder setCancelable(boolean b) {
            mbCancelable = b;

            return this;
        }

        /**
         * 타이틀를 설정한다..
         *
         * @param resId String Resource ID
         * @return
         */
        public Builder setTitle(int resId) {
            this.title = (String) context.getText(resId);

            return this;
        }

        /**
         * 타이틀을 설정한다..
         *
         * @param text 타이틀 String
         * @return
         */
        public Builder setTitle(String text) {
            this.title = text;

            return this;
        }

        /**
         * 보여질 View 를 설정한다..
         *
         * @param v View
         * @return
         */
        public Builder setView(View v) {
            this.contentView = v;

            return this;
        }

        /**
         * positive Button 을 설정한다..
         *
         * @param positiveButtonText String resource id
         * @param listener Button의 Listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            // The resource id is turned into text when this setter is called, so the context must
            // already be able to resolve it.
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * positive Button을 설정한다..
         *
         * @param positiveButtonText 버튼 이름 String
         * @param listener Button의 Listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * neutral Button 을 설정한다..
         *
         * @param neutralButtonText String resource id
         * @param listener Button의 Listener
         * @return
         */
        public Builder setNeutralButton(int neutralButtonText,
                                        OnClickListener listener) {
            // Resolves the resource at once, as the other int setters do.
            this.neutralButtonText = (String) context.getText(neutralButtonText);
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * neutral Button을 설정한다..
         *
         * @param neutralButtonText 버튼 이름 String
         * @param listener Button의 Listener
         * @return
         */
        public Builder setNeutralButton(String neutralButtonText,
                                        OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * negative Button 을 설정한다..
         *
         * @param negativeButtonText String resource id
         * @param listener Button의 Listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * negative Button을 설정한다..
         *
         * @param negativeButtonText 버튼 이름 String
         * @param listener Button의 Listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Affects only the message text; it has no effect when a custom view is shown instead.
         */
        public Builder SetCenterText(boolean flag)
        {
            this.SetCenterText = flag;
            return this;
        }

        /**
         * NewClickerDialog 객체를 생성한다.
         */
        public NewClickerDialog create() {
            // The inflater comes from the builder's context, so the layout picks up that context's
            // theme.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Every dialog is created with the R.style.Dialog theme, whatever the caller sets.
            final NewClickerDialog dialog = new NewClickerDialog(context,
                    R.style.Dialog);

            // The animation style is set on the window attributes before the dialog is shown, so
            // the window uses Dialog_Animation when it appears.
            dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;

            // The layout is inflated with no parent and added with WRAP_CONTENT on both sides, so
            // the dialog takes the size of its content.
            final View layout = inflater.inflate(R.layout.h_dialog, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // With no title, the title view is set to GONE, so it takes no space at the top.
            if (title != null) {
                ((TextView) layout.findViewById(R.id.sb_dialog_title_text))
                        .setText(title);
            } else {
                ((TextView) layout.findViewById(R.id.sb_dialog_title_text))
                        .setVisibility(View.GONE);
            }

            // A button is shown only when its text was set. A button that has text but no listener
            // gets no click handler here, so pressing it neither runs code nor dismisses the
            // dialog.
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.sb_dialog_button1))
                        .setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.sb_dialog_button1))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener runs before dismiss, so it can still use the
                                    // dialog. Passing BUTTON_POSITIVE lets one shared listener
                                    // tell the buttons apart.
                                    positiveButtonClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.sb_dialog_button1).setVisibility(
                        View.GONE);
            }

            // The neutral button is sb_dialog_button2 and reports BUTTON_NEUTRAL; it follows the
            // same show, hide and wiring rules as the positive button.
            if (neutralButtonText != null) {
                ((Button) layout.findViewById(R.id.sb_dialog_button2))
                        .setText(neutralButtonText);
                if (neutralButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.sb_dialog_button2))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    neutralButtonClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_NEUTRAL);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.sb_dialog_button2).setVisibility(
                        View.GONE);
            }

            // The negative button is sb_dialog_button3 and reports BUTTON_NEGATIVE, with the same
            // rules.
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.sb_dialog_button3))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.sb_dialog_button3))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.sb_dialog_button3).setVisibility(
                        View.GONE);
            }

            // A message takes precedence over a custom view: when both are set, contentView is
            // ignored. The message is drawn at 20 sp. When neither is set, the message area keeps
            // what the layout defines.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.sb_dialog_view_text)).setTextSize(20f);
                if( SetCenterText ){
                    ((TextView) layout.findViewById(R.id.sb_dialog_view_text)).setGravity(Gravity.CENTER);
                }


                ((TextView) layout.findViewById(R.id.sb_dialog_view_text)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.sb_dialog_view_layout))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.sb_dialog_view_layout)).addView(
                        contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Applied last, so the cancelable state comes from mbCancelable whatever order the
            // setters were called in.
            dialog.setCancelable(mbCancelable);
            return dialog;
        }

    }
}
