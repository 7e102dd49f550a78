package com.talrotia.gameclubandroid.ViewModel;

import java.util.List;

/**
 * The unfinished plays, each with the same fields as a request_bonus answer.
 */
public class BonusHistoryViewMode {
    public List<Resultdata> resultdata;
}
