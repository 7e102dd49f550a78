/*
 * Holds one server answer: a success flag and its result payload.
 */
package com.talrotia.gameclubandroid.ViewModel;

public class GameMainViewModel {
    public boolean success;
    public Resultdata resultdata;
}
