/*
 * Fills a grid with one cell per entry of a JSON array of products, showing each entry's "nome" as
 * the label and an image stored as a file named after its "progressivo" in a per-promotion folder
 * of the app cache. getView decodes that file when it exists; otherwise it shows a shared
 * placeholder bitmap and starts DownloadImageTask. The task fetches the image over HTTP into the
 * same folder and then sets it on the cell's ImageView from the UI thread, if the cell still shows
 * that product. Data.isNatale selects a seasonal placeholder and seasonal cell colours.
 */
package it.x5g.app.faistore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONArray;

public class AdapterImageView extends BaseAdapter {
	private Context context;
	private JSONArray prodotti;
	/**
	 * Decoded once in the constructor and shared by every cell that is still waiting for its
	 * download.
	 */
	private Bitmap placeholder;
	private String idPromo;
	
	public AdapterImageView(Context c, JSONArray prodotti,String idPromo) {
		context = c;
		this.prodotti = prodotti;
		this.idPromo = idPromo;
		if(Data.isNatale())
			placeholder=BitmapFactory.decodeResource(context.getResources(), R.drawable.image_caricamento_natale);
		else
			placeholder=BitmapFactory.decodeResource(context.getResources(), R.drawable.image_caricamento);
	}

	@Override
	public int getCount() {
		// A null array gives an empty grid instead of a NullPointerException.
		if(prodotti!=null)
			return prodotti.length();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v;
		// A recycled cell is reused as it is; a new layout is inflated only when none is passed
		// in.
		if (convertView == null) {
			v = vi.inflate(R.layout.mobile_grid_item, null);
		} else {
			v = convertView;
		}
		try{
			TextView mobile_grid_label_textView=(TextView)v.findViewById(R.id.grid_item_label);
			RelativeLayout relativeLayout = (RelativeLayout)v.findViewById(R.id.grid_item_image_container);
			if(Data.isNatale()){
				mobile_grid_label_textView.setBackgroundColor(context.getResources().getColor(R.color.fainatale));
				relativeLayout.setBackgroundResource(R.drawable.bordernatale);
			}
			mobile_grid_label_textView.setText(prodotti.getJSONObject(position).getString("nome"));
			ImageView image = (ImageView)v.findViewById(R.id.grid_item_image);
			// The tag names the product the cell shows now, so that a recycled cell gets no image
			// from a download started for its earlier product.
			image.setTag(prodotti.getJSONObject(position).getString("progressivo"));
			
			// The folder depends on idPromo, so each promotion keeps its own set of images.
			String directory_path = context.getCacheDir()+"/catalog-app/"+idPromo+"/";
			Bitmap bitmap = null;
			File file = new File(directory_path,prodotti.getJSONObject(position).getString("progressivo")+".jpg");
			if(file.exists()){
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				image.setImageBitmap(bitmap);
			}else{
				// The placeholder is shown at once, and the task replaces it in onPostExecute when
				// the download ends.
				image.setImageBitmap(placeholder);
				new DownloadImageTask(image).execute(prodotti.getJSONObject(position).getString("progressivo"));
			}
		}catch(java.lang.OutOfMemoryError e){
			((ImageView)v.findViewById(R.id.grid_item_image)).setImageBitmap(placeholder);
		}catch (Exception e) {
			Log.e("Error", e!=null?e.getMessage():null);
			e.printStackTrace();
		}

		return v;
	}

	/* download delle immagini nella cache, se non gia' presenti */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		Object progressivo;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
			this.progressivo = bmImage.getTag();
		}

		/**
		 * The task checks the cache again first, so a file written by an earlier task is decoded
		 * instead of fetched. It streams the response in 1024-byte chunks into a ".part" file only
		 * when decoding gives null, gives it the image's name once it is whole, then decodes the
		 * result back from disk. Spaces in the code become %20 in both the URL and the file name.
		 * Any exception or out-of-memory error yields null.
		 */
		protected Bitmap doInBackground(String... urls) {
			String directory_path = context.getCacheDir()+"/catalog-app/"+idPromo+"/";
			
			String urldisplay="http://www.catalog-app.example/api/immagini/prodotti/lista/"+idPromo+"/"+urls[0].replace(" ", "%20")+".jpg";
			Bitmap bitmap = null;
			try {
				try {
					File file = new File(directory_path,urls[0].replace(" ", "%20")+".jpg");
					if (file.exists()) 
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if(bitmap == null){
						InputStream in = new URL(urldisplay).openStream();
						// Creates the promotion folder on the first download; FileOutputStream
						// cannot create missing parent folders.
						file.getParentFile().mkdirs();
						File parziale = new File(directory_path,urls[0].replace(" ", "%20")+".part");
						OutputStream output = new FileOutputStream(parziale);
						try {
							byte[] data = new byte[1024];
							int count;
							while ((count = in.read(data)) > 0) {
								output.write(data, 0, count);
							}
						} finally {
							output.close();
							in.close();
						}
						parziale.renameTo(file);
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
						return bitmap;
					}
				}catch(java.lang.OutOfMemoryError e){
					bitmap = null;
				}
			} catch (Exception e) {
				Log.e("Error", e!=null?e.getMessage():null);
				e.printStackTrace();
			}
			return bitmap;
		}

        
        /**
         * Runs on the UI thread, so it may touch the view; a null result leaves the ImageView with
         * no image. A cell recycled for another product meanwhile is left as it is.
         */
        protected void onPostExecute(Bitmap result) {
            if (progressivo.equals(bmImage.getTag()))
                bmImage.setImageBitmap(result);
        }
    }
}
