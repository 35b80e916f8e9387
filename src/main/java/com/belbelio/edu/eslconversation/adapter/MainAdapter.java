/*
 * Binds JSON items to rows that show a title, an optional subtitle, a headphone icon that speaks
 * the title, a favorite toggle and, for audio items, a download or delete button. On every bind
 * getView resets text, visibility and click listeners from the item's "title", "desc", "favorite",
 * "id" and "audio" keys, reusing row views through a Holder. A favorite tap updates the database
 * for the current tableIndex and then the item itself. Audio buttons either start a DownloadTask
 * or delete the local file after a confirmation dialog, and filter rebuilds the shown list in
 * place by title.
 */
package com.belbelio.edu.eslconversation.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelio.edu.eslconversation.R;
import com.belbelio.edu.eslconversation.database.DatabaseIO;
import com.belbelio.edu.eslconversation.database.KEYConstants;
import com.belbelio.edu.eslconversation.download.DownloadTask;
import com.belbelio.edu.eslconversation.listener.CallbackListener;
import com.belbelio.edu.eslconversation.util.DialogUtil;
import com.belbelio.edu.eslconversation.util.FileUtils;
import com.belbelio.edu.eslconversation.util.SpeechUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAdapter extends ArrayAdapter<JSONObject> implements KEYConstants {
	/**
	 * Backing list that the adapter shows; it is the same list handed to the superclass, and
	 * filter clears and refills it in place.
	 */
	public ArrayList<JSONObject> jsonObjects;
	/**
	 * Full item set that filter copies from; it starts empty, so it must hold every item before
	 * filter runs, or an empty query empties the list.
	 */
	public ArrayList<JSONObject> filterList;
	private Typeface typeface;
	/**
	 * Table passed to updateFavorite; it also gates the audio button, which shows only while this
	 * is below 2, as with the default 0.
	 */
	private int tableIndex=0;


	public MainAdapter(Context context, int resource,
					   ArrayList<JSONObject> jsonObjects) {
		super(context, resource, jsonObjects);
		this.jsonObjects = jsonObjects;
		filterList = new ArrayList<JSONObject>();
	}

	@Override
	public int getCount() {
		return jsonObjects.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return jsonObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class Holder {
		private TextView title, subtitle;
		private ImageButton downloadButton, favoriteButton;
		private ImageView avatar;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		View row = convertView;
		final JSONObject jsonObject = getItem(position);
		// Views are looked up only for new rows; recycled rows take the Holder from the tag. Every
		// listener below is attached again on each bind, so a reused row never acts on an earlier
		// item.
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.main_list_item, parent, false);
			holder.title = (TextView) row.findViewById(R.id.title);
			typeface = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/Roboto-Bold.ttf");
			holder.title.setTypeface(typeface);
			holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
			typeface = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/Roboto-Light.ttf");
			holder.subtitle.setTypeface(typeface);
			holder.favoriteButton = (ImageButton) row
					.findViewById(R.id.favoriteButton);
			holder.avatar = (ImageView) row.findViewById(R.id.avatar);
			holder.downloadButton = (ImageButton) row
					.findViewById(R.id.downloadButton);
			row.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		try {
			// set title for item
			holder.title.setText(jsonObject.getString("title"));
			// set subtitle for item
			if (jsonObject.has("desc")) {
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(jsonObject.getString("desc"));
			} else {
				holder.subtitle.setVisibility(View.GONE);
			}

			// set button favorited or not, if item have favorite field
			if (jsonObject.has("favorite")) {
				holder.favoriteButton.setVisibility(View.VISIBLE);
				if (jsonObject.getString("favorite").equals("1")) {
					holder.favoriteButton
							.setBackgroundResource(R.drawable.btn_favorited_selector);
				} else {
					holder.favoriteButton
							.setBackgroundResource(R.drawable.btn_favorite_selector);
				}
			} else {
				holder.favoriteButton.setVisibility(View.GONE);
			}

			// add event for favorite button
			holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The current flag is sent as the boolean: "1" sends true, "0" sends
						// false. Only a result other than -1 flips the image and writes the new
						// flag into the item; e.g. "0" succeeds, the favorited image is shown and
						// the item now holds "1".
						if (jsonObject.getString("favorite").equals("1")) {
							if (DatabaseIO.database(getContext())
									.updateFavorite(jsonObject.getInt("id"),
											true, tableIndex) != -1) {
								holder.favoriteButton
										.setBackgroundResource(R.drawable.btn_favorite_selector);
								getItem(position).put("favorite",
										"0");
							}
						} else {
							if (DatabaseIO.database(getContext())
									.updateFavorite(jsonObject.getInt("id"),
											false, tableIndex) != -1) {
								holder.favoriteButton
										.setBackgroundResource(R.drawable.btn_favorited_selector);
								getItem(position).put("favorite",
										"1");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// set download button for audio file, if item have audio file
			if (jsonObject.has("audio") && tableIndex < 2) {
                holder.downloadButton.setVisibility(View.VISIBLE);
                // No local file yet: show the download image and download on tap.
                if (!FileUtils.fileExists(getContext(),
                        jsonObject.getString("audio"))) {
                    holder.downloadButton
                            .setBackgroundResource(R.drawable.btn_download_selector);
                    holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // DownloadTask receives the whole item. The button is hidden and
                                // made unclickable at once, so repeat taps cannot start a second
                                // download from this row before it is rebound.
                                new DownloadTask(getContext(), null, true)
                                        .execute(jsonObject);
                                holder.downloadButton
                                        .setVisibility(View.GONE);
                                holder.downloadButton
                                        .setClickable(false);
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    // File present: the same button becomes a delete button.
                    holder.downloadButton
                            .setBackgroundResource(R.drawable.ic_delete_selector);
                    holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Dialog dialog = DialogUtil
                                        .deleteDialog(
                                                getContext(),
                                                getContext()
                                                        .getString(
                                                                R.string.delete_audio_message),
                                                new CallbackListener.DialogListener() {

                                                    @Override
                                                    public void onCallback(
                                                            String result) {
                                                        try {
                                                            // After deletion, notifyDataSetChanged rebinds the
                                                            // rows; fileExists now fails, so this row switches
                                                            // back to the download button.
                                                            FileUtils
                                                                    .deleteFile(
                                                                            getContext(),
                                                                            jsonObject
                                                                                    .getString("audio"));
                                                            notifyDataSetChanged();
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                // When deleteDialog returns null, nothing is shown and no file is
                                // deleted.
                                if (dialog != null)
                                    dialog.show();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } else {
                holder.downloadButton.setVisibility(View.GONE);
            }
				// The avatar is always the headphone icon here, whatever tableIndex holds.
				holder.avatar.setImageResource(R.drawable.ic_headphone_selector);
				speakOut(holder, jsonObject);

		} catch (Exception e) {
			// A missing key or JSON error stops binding at that step; the row is still returned,
			// partly filled.
			e.printStackTrace();
		}
		return row;
	}

	// This is used to filter the list
	public void filter(String charText) {
		try {
			// Case-insensitive substring match on "title" in the default locale; e.g. "Sh" becomes
			// "sh" and matches "Shopping".
			charText = charText.toLowerCase(Locale.getDefault());
			jsonObjects.clear();
			// An empty query restores every item from filterList.
			if (charText.length() == 0) {
				jsonObjects.addAll(filterList);
			} else {
				for (JSONObject jsonObject : filterList) {
					if (jsonObject.getString("title").toLowerCase(Locale.getDefault())
							.contains(charText)) {
						jsonObjects.add(jsonObject);
					}

				}
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// set event for avatar
	private void speakOut(final Holder holder, final JSONObject jsonObject) {
		try {

			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getInstance can return null, and then the tap does nothing.
					SpeechUtil speechUtil = SpeechUtil.getInstance(getContext());
					if (speechUtil != null)
						try {
							speechUtil.say(jsonObject.getString("title"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Affects rows bound after the call: the table used for favorite updates, and whether the
	 * audio button can appear.
	 */
	public void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}
}
