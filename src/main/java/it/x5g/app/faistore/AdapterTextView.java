/*
 * Array adapter that shows each ItemAdapter as a row with a title, a subtitle and an image
 * resource, all taken from the item.
 */
package it.x5g.app.faistore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AdapterTextView extends ArrayAdapter<ItemAdapter> {

	public AdapterTextView(Context context, int textViewResourceId,
			List<ItemAdapter> objects) {
		super(context, textViewResourceId, objects);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = vi.inflate(R.layout.item_list_view, null);
		TextView titolo=(TextView)view.findViewById(R.id.textViewTitle);
		TextView sottotitolo=(TextView)view.findViewById(R.id.textViewSubTitle);
		ImageView immagine=(ImageView)view.findViewById(R.id.imageViewStella);
		
		// getItem returns the element of the constructor's list at this position. getImage must
		// therefore give a drawable resource id, because setImageResource expects one.
		ItemAdapter item= getItem(position);
		
		titolo.setText(" "+item.getTitle());
		sottotitolo.setText(" "+item.getSubTitle());
		immagine.setImageResource(item.getImage());
		
		return view;
	}
}
