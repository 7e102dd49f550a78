/*
 * Declares an empty type in the view-model package, with no members.
 */
package com.talrotia.gameclubandroid.ViewModel;

public class RewardConfig {
}
