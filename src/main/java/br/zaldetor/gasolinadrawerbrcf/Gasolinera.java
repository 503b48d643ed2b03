/*
 * Serializable record for one station: position, brand, fuel price, city, extra text, date text,
 * numeric id and street. The two constructors differ only in the discount flag, which the first
 * leaves false. GasolineraArr reads brand and price from these objects to build its lists and
 * averages.
 */
package br.zaldetor.gasolinadrawerbrcf;

import java.io.Serializable;

public class Gasolinera implements Serializable {

    /**
     * Fixed so that objects serialized by one build can be read by another while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -8358110801812426299L;
    private String marca;
    private String fechaM;
    /**
     * Price is kept as text. GasolineraArr treats the literal "null" as no price and parses other
     * values after turning a comma into a point, so "5,49" counts as 5.49.
     */
    private String precioCombustible;
    private String ciudad;
    private String extraI;
    private String calle;
    private boolean descuento = false;

    /**
     * idGasolinera, lat and lon have package access, so classes in this package can read or change
     * them without the accessors.
     */
    int idGasolinera;

    double lat;
    double lon;


    public Gasolinera(double pLat, double pLon, String pMarca, String pPrecioCombustible,
                      String pCiudad, String pExtraI, String pFechaM, int pidGasolinera, String pCalle) {
        lat=pLat;
        lon=pLon;
        marca=pMarca;
        fechaM=pFechaM;
        precioCombustible=pPrecioCombustible;
        ciudad=pCiudad;
        extraI=pExtraI;
        idGasolinera = pidGasolinera;
        calle=pCalle;
    }

    /**
     * Same as the other constructor except that it also sets the discount flag.
     */
    public Gasolinera(double pLat,double pLon, String pMarca, String pPrecioCombustible,
                      String pCiudad, String pExtraI, String pFechaM, int pidGasolinera, boolean pDescuento, String pCalle) {
        lat=pLat;
        lon=pLon;
        marca=pMarca;
        fechaM=pFechaM;
        precioCombustible=pPrecioCombustible;
        ciudad=pCiudad;
        extraI=pExtraI;
        idGasolinera = pidGasolinera;
        descuento = pDescuento;
        calle=pCalle;
    }

    public String getCalle() {
        return calle;
    }

    public String getCiudad() {
        return ciudad;
    }

    public String getExtraI() {
        return extraI;
    }

    public String getFechaM() {
        return fechaM;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getMarca() {
        return marca;
    }

    public String getPrecioCombustible() {
        return precioCombustible;
    }
    public int getidGasolinera() { return idGasolinera; }

    public void setCalle(String calle) {
        this.calle = calle;
    }
    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public void setExtraI(String extraI) {
        this.extraI = extraI;
    }

    public void setFechaM(String fechaM) {
        this.fechaM = fechaM;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public void setPrecioCombustible(String precioCombustible) {
        this.precioCombustible = precioCombustible;
    }

    public void setidGasolinera(int idGasolinera) { this.idGasolinera = idGasolinera; }


}
