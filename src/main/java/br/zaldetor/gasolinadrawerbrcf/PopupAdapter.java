/*
 * Fills the map's info window with one view, inflated once and reused for every marker. It shows
 * the snippet without its three-digit index prefix and records that index as the selected station
 * in GasolinaApp.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class PopupAdapter implements GoogleMap.InfoWindowAdapter {
  private LayoutInflater inflater=null;
  private View popup=null;

  PopupAdapter(LayoutInflater inflater) {
    this.inflater=inflater;
  }

  public View getInfoContents(Marker marker) {
    if (popup == null) {
      popup=inflater.inflate(R.layout.toast_layout_mini, null);
    }

    TextView tv=(TextView)popup.findViewById(R.id.textToast);

      String tempString = marker.getSnippet();
      GasolinaApp.setSeleccionado(Integer.parseInt(tempString.substring(0,3)));
      // Eliminar los 3 primeros carácteres que contienen el id numérico del gasolinera
    tv.setText(tempString.substring(3,tempString.length()));


    return(popup);
  }

  /**
   * Returning null keeps the default window frame, so the map asks getInfoContents for the inside.
   */
  public View getInfoWindow(Marker marker) {
    return(null);
  }
}
