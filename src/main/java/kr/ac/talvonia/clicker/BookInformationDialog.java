package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Dialog for one book's details. It is built only through Builder, so the custom layout, theme and
 * window animation are applied in one place.
 */
public class BookInformationDialog extends Dialog {

	public BookInformationDialog(Context context, int theme) {
		super(context, theme);
	}

	public BookInformationDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private String book_title;
		private String book_author;
		private String book_publisher;
		private String book_type;
		private String book_imgUrl;
		private ImageView BOOKIMAGE;
		private View contentView;
		private boolean SetCenterText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnClickListener neutralButtonClickListener;
		private String neutralButtonText;
		private boolean mbCancelable;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Activity act) {
			this.context = act;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 */
		public Builder setMessage(int message) {
			// The resource must be plain text: getText returns a CharSequence, and only a String
			// passes this cast. The other int overloads below share this rule.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * 백버튼으로 cancel 할 수 있는 기능
		 */
		public Builder setCancelable(boolean bCancelable) {
			this.mbCancelable = bCancelable;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the book information from String
		 */

		public Builder setBookInfo(String title, String author,
				String publisher, String imgUrl) {
			// A null value hides its row in create(). A null or empty imgUrl shows the placeholder
			// image instead of starting a download.
			this.book_title = title;
			this.book_author = author;
			this.book_publisher = publisher;
			this.book_imgUrl = imgUrl;
			return this;
		}

		public Builder setBookType(String type) {
			this.book_type = type;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog.
		 * 
		 * @param v
		 */
		public Builder setView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(int buttonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = (String) context.getText(buttonText);
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(String buttonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = buttonText;
			this.neutralButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Centering applies only to the message text, so it has no effect when a content view
		 * fills the body instead.
		 */
		public Builder SetCenterText(boolean bFlag) {
			this.SetCenterText = bFlag;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public BookInformationDialog create() {
			// The title, the book rows and the buttons left null are hidden with GONE rather than
			// shown empty, so the layout collapses around the parts that were set; a missing image
			// shows the placeholder.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final BookInformationDialog dialog = new BookInformationDialog(
					context, R.style.Dialog);
			dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;
			View layout = inflater.inflate(
					R.layout.bookinfodialog,
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			if (title != null)
				((TextView) layout.findViewById(R.id.sb_dialog_title_text))
						.setText(title);
			else
				((TextView) layout.findViewById(R.id.sb_dialog_title_text))
						.setVisibility(View.GONE);

			if (book_title != null)
				((TextView) layout.findViewById(R.id.booktitle))
						.setText(book_title);
			else
				((TextView) layout.findViewById(R.id.booktitle))
						.setVisibility(View.GONE);

			if (book_author != null)
				((TextView) layout.findViewById(R.id.author))
						.setText(book_author);
			else
				((TextView) layout.findViewById(R.id.author))
						.setVisibility(View.GONE);

			if (book_publisher != null)
				((TextView) layout.findViewById(R.id.publisher))
						.setText(book_publisher);
			else
				((TextView) layout.findViewById(R.id.publisher))
						.setVisibility(View.GONE);

			if (book_imgUrl == null || book_imgUrl.equals("")) {
				BOOKIMAGE = ((ImageView) layout.findViewById(R.id.bookImg));
				BOOKIMAGE.setImageResource(R.drawable.noimg);
			} else {	
				// BOOKIMAGE must be assigned before the task starts, because onPostExecute writes
				// into whatever view the field holds when the download ends. The dialog is
				// returned at once and the picture arrives later.
				BOOKIMAGE = ((ImageView) layout.findViewById(R.id.bookImg));
				new LogBitmap().execute(book_imgUrl);
			}

			if (positiveButtonText != null) {

				((TextView) layout.findViewById(R.id.sb_dialog_button1))
						.setText(positiveButtonText);
				// With text but no listener, the button is visible but does nothing and does not
				// dismiss the dialog. The same holds for the other two buttons.
				if (positiveButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.sb_dialog_button1))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The listener runs before dismiss, so it still sees the
									// dialog open.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
									dialog.dismiss();
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.sb_dialog_button1).setVisibility(
						View.GONE);
			}

			if (neutralButtonText != null) {
				((TextView) layout.findViewById(R.id.sb_dialog_button2))
						.setText(neutralButtonText);
				if (neutralButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.sb_dialog_button2))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									neutralButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEUTRAL);
									dialog.dismiss();
								}
							});
				}
			} else {
				layout.findViewById(R.id.sb_dialog_button2).setVisibility(
						View.GONE);
			}

			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.sb_dialog_button3))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.sb_dialog_button3))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
									dialog.dismiss();
								}
							});
				}
			} else {
				layout.findViewById(R.id.sb_dialog_button3).setVisibility(
						View.GONE);
			}

			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.sb_dialog_view_text))
						.setTextSize(20);
				// A set message always takes the body, and contentView is then ignored. The text
				// size is fixed at 20 for any message.
				if (SetCenterText) {
					((TextView) layout.findViewById(R.id.sb_dialog_view_text))
							.setGravity(Gravity.CENTER);
				}
				((TextView) layout.findViewById(R.id.sb_dialog_view_text))
						.setText(message);
			} else if (contentView != null) {
				// if no message set, add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.sb_dialog_view_layout))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.sb_dialog_view_layout))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				((LinearLayout) layout.findViewById(R.id.sb_dialog_view_layout))
						.setVisibility(View.VISIBLE);
				// In the content-view case line1 is shown and line2 hidden. The message case
				// leaves both as the layout defines them.
				layout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.line2).setVisibility(View.GONE);

			}
			// mbCancelable defaults to false, so the back key does not close the dialog unless
			// setCancelable(true) was called.
			dialog.setCancelable(mbCancelable);
			return dialog;
		}

		/**
		 * Downloads the image at the first URL only, twice (through the HttpClient, then through
		 * URL.openStream, whose picture is kept), and scales it to 200 by 285 pixels. A failure
		 * returns null and the caller then shows the placeholder, except when only the second
		 * download fails: the first picture is then returned unscaled.
		 */
		public class LogBitmap extends AsyncTask<String, Integer, Bitmap> {
			Bitmap bitmap = null;

			@Override
			protected Bitmap doInBackground(String... urls) {
				HttpClient client = new DefaultHttpClient();
				HttpParams httpParams = client.getParams();
				// Connection and read waits are each capped at 5000 ms, 5 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
				HttpConnectionParams.setSoTimeout(httpParams, 5000);

				try {
					URL imgUrl = new URL(urls[0]);
					HttpGet getRequest = new HttpGet(imgUrl.toURI());
					final HttpEntity entity = client.execute(getRequest)
							.getEntity();
					bitmap = BitmapFactory.decodeStream(new BufferedHttpEntity(
							entity).getContent());
					bitmap = BitmapFactory.decodeStream(imgUrl.openStream());
					// Scales to a fixed 200x285 whatever the source aspect ratio. If decoding gave
					// null, this call throws, the catch logs it and null is returned.
					bitmap = Bitmap.createScaledBitmap(bitmap, 200, 285,
							true);
				} catch (Exception e) {
					try {
						Log.e("log_bitmap", "Error parsing data " + e.toString());
					} catch (Exception e1) {
						Log.d("Background Task", e1.toString());
					}
				}
				// Runs after both the success and the exception path, so the client's connections
				// are released either way.
				client.getConnectionManager().shutdown();
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitrs) {
				try {
					// A null result, from any failure above, shows the placeholder.
					if (bitrs != null) {
						BOOKIMAGE.setImageBitmap(bitrs);
					} else {
						BOOKIMAGE.setImageResource(R.drawable.noimg);
					}
				} catch (Exception e) {
					Log.e("log_bitmap", e.toString());
					BOOKIMAGE.setImageResource(R.drawable.noimg);
				}
			}
		}
	}
}
