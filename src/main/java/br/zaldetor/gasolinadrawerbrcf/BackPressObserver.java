/*
 * Contract for screens that can claim the back press when ready.
 */
package br.zaldetor.gasolinadrawerbrcf;

public  interface BackPressObserver {
    public void onBackPress();
    public boolean isReadyToInterceptBackPress();

}
