/*
 * Binds a list of Gasolinera objects to list rows. getView reuses recycled rows through a
 * ViewHolder stored as the row's tag, then fills a numbered brand title, a multi-line text with
 * price, address, extra info and date, a brand logo, and a remote thumbnail for the station's
 * coordinates. Only a reference to the caller's list is stored, so getCount and getItem follow its
 * current contents.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**********************************************
 * 
 * Adapta la lista con las gasolineras
 *
 */

public class ListadoGasolineraAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private ArrayList<Gasolinera> gasolineras;
    private Context contextG;

    public ListadoGasolineraAdapter(Context context, ArrayList<Gasolinera> gasolineras){
        mInflater=LayoutInflater.from(context);
        this.gasolineras = gasolineras;
        this.contextG=context;
    }

    @Override
    public int getCount() {
        return gasolineras.size();
    }

    @Override
    public Gasolinera getItem(int position) {
        return gasolineras.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids change whenever the list order changes.
        return position;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder{

        TextView hNombre;
        TextView hVersion;
        ImageView hImage;
        WebImageView hSV;
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if(convertView==null){
            

            // Inflated without a parent, so the inflater does not apply layout parameters from the
            // row's root.
            convertView=mInflater.inflate(R.layout.listagasolinerasitem, null);
            holder = new ViewHolder();
            
            
            
            holder.hNombre=(TextView)convertView.findViewById(R.id.idNombre);
            holder.hVersion=(TextView)convertView.findViewById(R.id.idVersion);
            holder.hImage=(ImageView)convertView.findViewById(R.id.idLogo); // logo de la marca
            holder.hSV=(WebImageView)convertView.findViewById(R.id.imageViewSV);
            convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        
        
        Gasolinera e = getItem(position);
        

        // Rows are numbered from 1; ListadoMostradas sends the same position+1 as the station
        // number on click.
        holder.hNombre.setText((position+1)+" - "+e.getMarca());
    
       holder.hVersion.setText(GasolinaApp.giveMeTipoGasolina() + ": "+e.getPrecioCombustible()+"\t\n"+e.getCalle()+" , "+e.getCiudad()+"\t\n"+e.getExtraI()+"\n"+e.getFechaM());
       
       
       // aquí ponemos la imagen
       Bitmap myLogo = BitmapFactory.decodeResource(contextG.getResources(), GasolinaApp.dameResourceInt(e.getMarca()));

       // The logo is decoded from the drawable GasolinaApp maps the brand to.
       holder.hImage.setImageBitmap(myLogo);

       // Asks for a 416 by 218 thumbnail at the station's latitude and longitude, which the view
       // loads from the URL.
       holder.hSV.setImageFromURL("https://cbk0.google.com/cbk?output=thumbnail&w=416&h=218&ll=" + e.getLat() + "," +e.getLon());

        
        return convertView;
    }

}
