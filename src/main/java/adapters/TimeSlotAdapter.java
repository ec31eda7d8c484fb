/*
 * Shows each FranjaHorariaOrdenVO as "days label start - end". The label is a string resource, and
 * the times are the toString() of the start and end hours. The days come from a weekday bitmask
 * that formatDays turns into names from a seven-entry string array. Recycled rows are reused when
 * they are offered.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarex.candadoble.ArrayIds;
import com.caldarex.candadoble.ResourceIds;
import com.caldarex.candadoble.ViewIds;
import com.caldarex.vo.estacionbase.FranjaHorariaOrdenVO;

import java.util.List;

public class TimeSlotAdapter extends ArrayAdapter {

    int layoutResource;
    Context context;

    public TimeSlotAdapter(Context context, int layoutResource, List<FranjaHorariaOrdenVO> franjasHorarios) {
        super(context, layoutResource, franjasHorarios);
        this.layoutResource = layoutResource;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem returns a raw Object, so the list must hold only FranjaHorariaOrdenVO.
        FranjaHorariaOrdenVO horaVO = (FranjaHorariaOrdenVO) getItem(position);

        LinearLayout view;
        if (convertView == null) {
            view = new LinearLayout(getContext());
            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(layoutResource, view, true);
        } else {
            view = (LinearLayout) convertView;
        }

        TextView txtTiempo = (TextView) view.findViewById(ViewIds.timeSlotText);
        // getHoraInicio and getHoraFin must be non-null, since toString is called on both.
        String convertedTime = horaVO.getHoraInicio().toString() + " - " + horaVO.getHoraFin().toString();
        String convertedDays = formatDays(horaVO.getDiaSemana());

        StringBuilder textTramo = new StringBuilder();

        textTramo.append(convertedDays)
                 .append(" ")
                 .append(context.getResources().getString(ResourceIds.timeSlotLabel))
                 .append(" ")
                 .append(""+convertedTime);
        txtTiempo.setText(textTramo.toString());

        return view;
    }

    // Lists the days set in the weekday bitmask; runs of three or more consecutive days are shown as a range
    private String formatDays(int dias){

        // Bit 0 (value 1) maps to daysOfWeek[0] and bit 6 to daysOfWeek[6], so the array needs at
        // least seven names.
        String[] daysOfWeek = context.getResources().getStringArray(ArrayIds.defaultArray);
        boolean range = false;
        boolean[] diasLocal = new boolean[7];
        String dateStr = "";

        // Bits above the seventh are ignored, and a mask of 0 gives an empty string.
        for (int i = 1, binary = 1; i <= 7; i++, binary = binary << 1){
            diasLocal[i - 1] = ( (dias & binary) != 0);
        }

        for (int i = 1; i <= 7; i++){
            if ( diasLocal[i - 1] ){

              if (dateStr.isEmpty()){

                  dateStr = dateStr + daysOfWeek[i -1];


                    // A range opens only when the next two days are also set. For mask 31 (days 1
                    // to 5) the result is "D1-D5". For mask 11 (days 1, 2 and 4) it is "D1, D2,
                    // D4", because two consecutive days are listed one by one. The i < 7 test
                    // keeps diasLocal[i] in bounds.
                    if ((i < 7 && diasLocal[i]) && i +  1 < 7 && diasLocal[i + 1]) {

                        range = true;
                    }

                }
                else{

                    if ( range ){
                        // Inside a range, middle days are skipped. The range closes at the first
                        // day whose next day is unset, or at day 7. Mask 112 (days 5 to 7) gives
                        // "D5-D7".
                        if ( (i < 7 && !diasLocal[i]) || i == 7){
                            dateStr = dateStr + "-" + daysOfWeek[i-1];
                            range = false;
                        }

                    }
                    else{
                        dateStr = dateStr + ", " + daysOfWeek[i - 1];

                        if ((i < 7 && diasLocal[i]) && i +  1 < 7 && diasLocal[i + 1]) {

                            range = true;
                        }
                    }

                }


            }

        }

        return dateStr;

    }
}
