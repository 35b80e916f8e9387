/*
 * Binds a list of JSON items to rows that show a title, an optional subtitle, a speaker or
 * headphone icon and an optional favorite toggle. getView recycles rows through a Holder, reads
 * the "title", "desc", "favorite" and "id" keys, and writes favorite changes to the database and
 * back into the item. filter rebuilds the shown list in place from filterList by matching titles.
 * setTableIndex picks both the avatar icon and the table that favorite updates go to, so it should
 * be called before rows are bound.
 */
package com.belbelio.edu.eslconversation.adapter;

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
import com.belbelio.edu.eslconversation.util.SpeechUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemAdapter extends ArrayAdapter<JSONObject> implements KEYConstants {
	/**
	 * Backing list that the adapter shows; it is the same list handed to the superclass, and
	 * filter clears and refills it in place.
	 */
	public ArrayList<JSONObject> jsonObjects;
	/**
	 * Full item set that filter copies from; it starts empty, so it must hold every item before
	 * filter is called, or an empty query leaves the list empty.
	 */
	public ArrayList<JSONObject> filterList;
	private Typeface typeface;
	/**
	 * Passed to updateFavorite and read by setIcon.
	 */
	private int tableIndex=17;

	public ItemAdapter(Context context, int resource,
			ArrayList<JSONObject> jsonObjects) {
		super(context, resource, jsonObjects);
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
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
		// Ids are plain positions, so they shift whenever filter changes the list.
		return position;
	}

	private static class Holder {
		private TextView title, subtitle;
		private ImageView avatar;
		private ImageButton favoriteButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		View row = convertView;
		final JSONObject jsonObject = getItem(position);
		// Inflation and view lookup happen only for new rows, and recycled rows reuse the Holder
		// kept in the tag. All text, visibility and listeners below are reset on every call, so a
		// reused row never keeps the previous item's state.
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
			holder.favoriteButton = (ImageButton) row
					.findViewById(R.id.favoriteButton);
			holder.avatar = (ImageView) row.findViewById(R.id.avatar);
			row.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		try {
			// set item title
			holder.title.setText(jsonObject.getString("title"));
			// set item subtitle, if item have subtitle
			if (jsonObject.has("desc")) {
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(jsonObject.getString("desc"));
			} else {
				holder.subtitle.setVisibility(View.GONE);
			}
			// set button favs or not of item
			if (jsonObject.has("favorite")) {
				holder.favoriteButton.setVisibility(View.VISIBLE);
				// check item favs or not, set image depend on fav status
				if (jsonObject.getString("favorite").equals("1")) {
					holder.favoriteButton
							.setBackgroundResource(R.drawable.btn_favorited_selector);
				} else {
					holder.favoriteButton
							.setBackgroundResource(R.drawable.btn_favorite_selector);
				}
				// set event for favoriteButton
				holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The current flag is passed as the boolean, so "1" sends true. Icon
							// and stored flag flip only when updateFavorite returns something
							// other than -1; e.g. "1" becomes "0" with the unfavorited image,
							// keeping the item in step with the database.
							if (jsonObject.getString("favorite").equals("1")) {
								if (DatabaseIO.database(getContext())
										.updateFavorite(
												jsonObject.getInt("id"), true,tableIndex) != -1) {
									holder.favoriteButton
											.setBackgroundResource(R.drawable.btn_favorite_selector);
									getItem(position).put("favorite",
											"0");
								}
							} else {
								if (DatabaseIO.database(getContext())
										.updateFavorite(
												jsonObject.getInt("id"),
												false,tableIndex) != -1) {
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
			} else {
				holder.favoriteButton.setVisibility(View.GONE);
			}
			// set avatar icon and speaker event
				setIcon(holder,jsonObject);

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
			// Matching is a case-insensitive substring test on "title" in the default locale; e.g.
			// the query "Ta" becomes "ta" and matches "Talking".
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

	// set avatar icon depending on the table
	private void setIcon(Holder holder, JSONObject jsonObject) {
		// Tables 10 and 14 get the headphone icon; any other index, including the default 17, gets
		// the speak icon. speakOut then attaches the avatar's click handler.
		switch (tableIndex) {
		case 10:
		case 14:
			holder.avatar.setImageResource(R.drawable.ic_headphone_selector);
			break;
		default:
			holder.avatar.setImageResource(R.drawable.ic_action_speak);
			break;
		}
		speakOut(holder, jsonObject);
	}

	// set event for avatar
	private void speakOut(final Holder holder, final JSONObject jsonObject) {
		try {
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SpeechUtil speechUtil = SpeechUtil.getInstance(getContext());
					// getInstance can return null, and then the tap does nothing.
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
	 * Only rows bound after this call pick up the new icon and favorite table; visible rows keep
	 * theirs until they are rebound.
	 */
	public void setTableIndex(int tableIndex){
		this.tableIndex=tableIndex;
	}



}
