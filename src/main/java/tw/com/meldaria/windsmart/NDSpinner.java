package tw.com.meldaria.windsmart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A {@link android.widget.Spinner} which supports
 * {@link android.widget.Spinner#setSelection} events on the currently selected
 * item.
 */
public class NDSpinner extends Spinner
{
    public NDSpinner(Context context)
    {
        super(context);
    }

    public NDSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NDSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * When the position is already selected, the listener, if one has been set, is called
     * manually.
     */
    @Override
    public void setSelection(int position, boolean animate)
    {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && getOnItemSelectedListener() != null)
        {
            // Spinner does not call the OnItemSelectedListener if the same
            // item is selected, so do it manually now
        	getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
                    position, getSelectedItemId());
        }
    }

    /**
     * This has the same forced callback as the two-argument overload, so both ways of setting the
     * selection behave alike.
     */
    @Override
    public void setSelection(int position)
    {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null)
        {
            // Spinner does not call the OnItemSelectedListener if the same
            // item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
                    position, getSelectedItemId());
        }
    }
}
