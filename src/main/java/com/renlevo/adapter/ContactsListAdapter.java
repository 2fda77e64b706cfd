package com.renlevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renlevo.Contact;
import com.renlevo.LinphoneActivity;
import com.renlevo.R;
import com.renlevo.status.ContactViewHolder;

import java.util.List;
import java.util.Map;

import org.linphone.core.LinphoneFriend;
import org.linphone.core.OnlineStatus;

/** ListAdapter designed for displaying contacts.
 */
public class ContactsListAdapter  extends BaseAdapter implements SectionIndexer{

	/**
	 * List backing the rows, kept in the same order that sectionStarts and indexer describe.
	 */
	private List<Contact> contacts;
	private LayoutInflater mInflater;
	private int margin;
	private Bitmap bitmapUnknown;
	private AlphabetIndexer indexer;
	/**
	 * Maps each section letter to the position of its first contact. Every displayed sort_key must
	 * be a key, or unboxing the missing Integer throws.
	 */
	private Map<String, Integer> sectionStarts;

	/**
	 * margin is the vertical padding applied to rows. indexer serves fast-scroll sections.
	 */
	public ContactsListAdapter(Context context, List<Contact> contactsList,
			Bitmap bitmapUnknown, int margin,
			AlphabetIndexer indexer,Map<String, Integer> sectionStarts) {
		contacts = contactsList;
		this.margin = margin;
		this.bitmapUnknown = bitmapUnknown;
		mInflater = LayoutInflater.from(context);
		this.indexer = indexer;
		this.sectionStarts= sectionStarts;
	}

	public Object getItem(int position) {
		return contacts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return contacts.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;

		// A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row.
		// When the convertView is null, then we inflate the layout contact_cell.xml, and update its graphical content.
		if (convertView != null) {
			holder = (ContactViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.contact_cell, parent, false);
			holder = new ContactViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.separator = (TextView) convertView.findViewById(R.id.separator);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.num = (TextView) convertView.findViewById(R.id.contact_cell_num);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.friendStatus =(ImageView)convertView.findViewById(R.id.friendStatus);
			convertView.setTag(holder);
		}

		// Then we update the graphics using the matching object contained in contacts at the index position
		Contact contact = contacts.get(position);

		holder.name.setText(contact.name);
		holder.num.setText(contact.num);
		String c;
		// Contacts with sort_key "@" are shown and looked up under "#".
		if("@".equals(contact.sort_key)){
			c="#";
		}else{
			c=contact.sort_key;
		}
		// Show the section separator only on the first entry of each section
		if (position == sectionStarts.get(c)) {
			holder.separator.setVisibility(View.VISIBLE);
			holder.separator.setText(c);
			holder.layout.setPadding(0, 0, 0, margin);
		} else {
			holder.separator.setVisibility(View.GONE);
			holder.layout.setPadding(0, margin, 0, margin);

		}

		// Load the picture for the contact
		if (contact.getPhoto() != null) {
			holder.icon.setImageBitmap(contact.getPhoto());
		} else if (contact.getPhotoUri() != null) {
			holder.icon.setImageURI(contact.getPhotoUri());
		} else {
			holder.icon.setImageBitmap(bitmapUnknown);
		}

		LinphoneFriend lf = contact.getFriend();
		// The indicator is shown only when presence is enabled and a friend exists. Otherwise it
		// is hidden, as the layout has it.
		if (!LinphoneActivity.instance().isContactPresenceDisabled() && lf != null) {
			holder.friendStatus.setVisibility(View.VISIBLE);
			// Online is green, busy or do-not-disturb is error, away or be-right-back is
			// in-progress, offline is disconnected, and anything else gets the zero-quality icon.
			if (lf.getStatus() == OnlineStatus.Online) {
				holder.friendStatus.setImageResource(R.drawable.led_connected);
			} else if (lf.getStatus() == OnlineStatus.Busy || lf.getStatus() == OnlineStatus.DoNotDisturb) {
				holder.friendStatus.setImageResource(R.drawable.led_error);
			} else if (lf.getStatus() == OnlineStatus.Away || lf.getStatus() == OnlineStatus.BeRightBack) {
				holder.friendStatus.setImageResource(R.drawable.led_inprogress);
			} else if (lf.getStatus() == OnlineStatus.Offline) {
				holder.friendStatus.setImageResource(R.drawable.led_disconnected);
			} else {
				holder.friendStatus.setImageResource(R.drawable.call_quality_indicator_0);
			}
		} else {
			holder.friendStatus.setVisibility(View.GONE);
		}

		return convertView;
	}
	/**
	 * Fast-scroll sections come from indexer, while row separators come from sectionStarts. Nothing here
	 * keeps the two in step.
	 */
	@Override
	public int getPositionForSection(int section) {
		return indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return indexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return indexer.getSections();
	}
}
