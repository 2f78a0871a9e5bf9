/*
 * Holds a team's merchants as an ArrayList of TuanduiMerchant, which stays null until set.
 */
package com.evsatro.helperinfo;

import java.util.ArrayList;

/**
 * 团队及其商家
 */
public class Tuanduidata {

    private ArrayList<TuanduiMerchant> merchant;

    public ArrayList<TuanduiMerchant> getMerchant() {
        return merchant;
    }

    public void setMerchant(ArrayList<TuanduiMerchant> merchant) {
        this.merchant = merchant;
    }
}
