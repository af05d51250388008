/*
 * Holds four string values for one place record (codi, codiComarca, comarca and poblacio) through
 * plain getters and setters with no checks, so every field starts null and accepts null.
 */
package com.lorlezo.util;

/**
*Classe Poblacio
*/
public class Poblacio {
    private String codi;
    private String codiComarca;
    private String comarca;
    private String poblacio;

    /**
     * @return the codi
     */
    public String getCodi() {
        return codi;
    }

    /**
     * @param codi the codi to set
     */
    public void setCodi(String codi) {
        this.codi = codi;
    }

    /**
     * @return the comarca
     */
    public String getComarca() {
        return comarca;
    }

    /**
     * @param comarca the comarca to set
     */
    public void setComarca(String comarca) {
        this.comarca = comarca;
    }

    /**
     * @return the codiComarca
     */
    public String getCodiComarca() {
        return codiComarca;
    }

    /**
     * @param codiComarca the codiComarca to set
     */
    public void setCodiComarca(String codiComarca) {
        this.codiComarca = codiComarca;
    }

    /**
     * @return the poblacio
     */
    public String getPoblacio() {
        return poblacio;
    }

    /**
     * @param poblacio the poblacio to set
     */
    public void setPoblacio(String poblacio) {
        this.poblacio = poblacio;
    }

    /**
     * Returns only the poblacio value, so wherever the object is turned into text the other three
     * fields are not shown, and the result is null until setPoblacio has been called.
     */
    @Override
    public String toString() {
        return poblacio;
    }

    
}
