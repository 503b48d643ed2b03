package br.zaldetor.gasolinadrawerbrcf;

import com.androidplot.xy.SimpleXYSeries;

import java.util.List;

/**
 * The price series of the charts.
 */
public class SimpleXYSeriesDax extends SimpleXYSeries {

    public SimpleXYSeriesDax(List<? extends Number> model, ArrayFormat format, String title) {
        super(model, format, title);
    }
}
