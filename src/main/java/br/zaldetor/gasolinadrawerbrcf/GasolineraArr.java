package br.zaldetor.gasolinadrawerbrcf;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class GasolineraArr implements Serializable {
    private static final long serialVersionUID = 1L;
    private Gasolinera[] arrObjGas; //array de objetos gasolinera
    private ArrayList<Gasolinera> gasolineras = null; //array list para poder usar en bucle con un foreach
    /**
     * Static, so this count is shared by every GasolineraArr instance; creating or clearing one
     * resets the count for all.
     */
    private static int numObj; //numero de objetos ya rellenados en el arraylist

    // clase que me permite crear un array de objtos y crear un list para poder usar en bucle un foreach

    public synchronized Gasolinera[] getArrObjGas() {
        return arrObjGas;
    }

    public synchronized ArrayList<Gasolinera> getALGas() {
        if (gasolineras==null) return new ArrayList<>();
        else return gasolineras;
    }

    /**
     * No bounds check: adding beyond the capacity given to the constructor throws
     * ArrayIndexOutOfBoundsException, and so does any add after clear().
     */
    public synchronized void addGasolinera(Gasolinera obj) {
        arrObjGas[numObj]=obj;
        gasolineras.add(obj);
        numObj++;
    }

    public synchronized void clear() {
        numObj=0;
        // After clear, arrObjGas is null, so getGasolinera and dameMedia throw until a new
        // instance is made.
        arrObjGas = null;
        gasolineras.clear();
    }

    public GasolineraArr(int numObjetos) {
        super();
        numObj = 0;
        arrObjGas = new Gasolinera[numObjetos];
        gasolineras = new ArrayList<Gasolinera>(numObjetos);
    }

    synchronized public Gasolinera getGasolinera(int indice) {
        return arrObjGas[indice];
    }

    public synchronized int getNumObj() {
        return numObj;
    }

    /**
     * With no items, returns a one-element array holding null rather than an empty array.
     */
    public String[] toStringArray() {
        String[] tempStr ;
        if (numObj > 0) {
            tempStr = new String[numObj];
            for (int i =0;i<numObj;i++) {
                Gasolinera gas = getGasolinera(i);
                tempStr[i] = gas.getMarca();
            }

            return tempStr;
        } else {
            tempStr = new String[1];
            return tempStr;
        }
    }

    /**
     * Returns {overall average, "0", brand average}, formatted to three decimals; prices with a
     * comma decimal separator are converted before parsing.
     */
    public String[] dameMedia(String pBrand) {

        String[] estadisticas = {"0","0","0"}; // 0 media total, 1 sin uso, 2 media de la marca

        double total = 0d;
        double brandtotal = 0d;

        int numGasolineras = 0;
        int numPrecios = 0;
        // Iterates the full capacity, not numObj, so any unfilled slot gives a null Gasolinera and
        // throws.
        int nume = arrObjGas.length;

        double tempDoub = 0d;

        for(int i=0; i < nume;i++){
            Gasolinera gas = getGasolinera(i);

            if (gas.getMarca().equals(pBrand) && !"null".equals(gas.getPrecioCombustible())) {
                tempDoub = Double.parseDouble(gas.getPrecioCombustible().replace(",","."));
                brandtotal = brandtotal + tempDoub;
                numGasolineras++;
            }
            if (!"null".equals(gas.getPrecioCombustible())) {
                tempDoub = Double.parseDouble(gas.getPrecioCombustible().replace(",", "."));
                total = total + tempDoub;
                numPrecios++;
            }
        }
        DecimalFormat df = new DecimalFormat("0.000");

        // Checked after the loop; with no priced station all values stay "0".
        if (numPrecios==0) {
            return estadisticas;
        }
        else if (numGasolineras==0) {
            // Divides by the stations with a price only. Example: prices 5.000 and 6.000 plus one
            // "null" give 11/2 = 5.500. With no brand match the brand average stays "0".
            estadisticas[0] = df.format(total/numPrecios);
        } else {
            estadisticas[0] = df.format(total/numPrecios);
            estadisticas[2] = df.format(brandtotal/numGasolineras);
        }
        return estadisticas;
    }
}
