/*
 * Renders a menu list that mixes section headers and entries, choosing a layout per item through
 * isSection. Header rows show a bold title and carry no click handlers. Entry rows show a bold
 * title, a light subtitle when one is set, and an icon chosen by list position.
 */
package com.belbelio.edu.eslconversation.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelio.edu.eslconversation.R;
import com.belbelio.edu.eslconversation.common.EntryItem;
import com.belbelio.edu.eslconversation.common.Item;
import com.belbelio.edu.eslconversation.common.SectionItem;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<Item> {
	private ArrayList<Item> items;
	private Typeface typeface;
	private LayoutInflater inflater;

	public MenuAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item = items.get(position);
		// A null item returns convertView unchanged.
		if (item != null) {
			if (item.isSection()) {
				SectionItem si = (SectionItem) item;
				// A fresh view is inflated on every call, whatever convertView holds, so a
				// recycled header row is never reused for an entry or the other way round.
				convertView = inflater.inflate(R.layout.fragment_list_section,
						null);

				// Header rows get no click or long-click handler of their own, and long-click is
				// switched off.
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);
				final TextView sectionView = (TextView) convertView
						.findViewById(R.id.list_item_section_text);
				typeface = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/Roboto-Bold.ttf");
				sectionView.setTypeface(typeface);
				sectionView.setText(si.getTitle());

			} else {
				EntryItem ei = (EntryItem) item;
				convertView = inflater.inflate(R.layout.fragment_list_item,
						null);
				typeface = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/Roboto-Bold.ttf");
				final TextView title = (TextView) convertView
						.findViewById(R.id.title);
				title.setTypeface(typeface);
				final TextView subtitle = (TextView) convertView
						.findViewById(R.id.subtitle);
				typeface = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/Roboto-Light.ttf");
				subtitle.setTypeface(typeface);
				ImageView img = (ImageView) convertView
						.findViewById(R.id.avatar);
				title.setText(ei.getTitle());
				// TextUtils.isEmpty treats null and "" alike, so either one hides the subtitle.
				if (!TextUtils.isEmpty(ei.getSubtitle())) {
					subtitle.setVisibility(View.VISIBLE);
					subtitle.setText(ei.getSubtitle());
				} else {
					subtitle.setVisibility(View.GONE);
				}
				// icon depends on the menu position
				switch (position) {
				case 21:
					img.setImageResource(R.drawable.ic_rate_selector);
					break;
				case 22:
					img.setImageResource(R.drawable.ic_more_selector);
					break;
				case 23:
					img.setImageResource(R.drawable.ic_feedback_selector);
					break;
				case 28:
					img.setImageResource(R.drawable.ic_pronunciation);
					break;
				default:
					img.setImageResource(R.drawable.ic_headphone_selector);
					break;
				}
			}
		}
		return convertView;
	}
}
