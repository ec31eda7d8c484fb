/*
 * An expandable list with one group per work order and, under it, one child per base station from
 * the order's getCandados() list. Group rows show a title built from the order number and
 * community name, the description, a status badge and an expand arrow. Tapping a station row
 * starts OrdenSeleccionadaActivity for a result, with the order and station in a bundle. Every row
 * view is inflated fresh, and convertView is never reused.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldarex.candadoble.DrawableIds;
import com.caldarex.candadoble.LayoutIds;
import com.caldarex.candadoble.OrdenSeleccionadaActivity;
import com.caldarex.candadoble.ResourceIds;
import com.caldarex.candadoble.ViewIds;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;

import java.util.List;

import app.model.RequestStatus;

public class WorkOrderExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<OrdenTrabajoAppVO> ordenes;

    public WorkOrderExpandableAdapter(Context context, List<OrdenTrabajoAppVO> ordenes) {
        this.context = context;
        this.ordenes = ordenes;
    }

    @Override
    public int getGroupCount() {
        return ordenes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ordenes.get(groupPosition).getCandados().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return ordenes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The children are read back as EstacionBaseCandadosVO in getChildView, so the list must
        // hold that type.
        return ordenes.get(groupPosition).getCandados().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0. hasStableIds returns false, so the ids are not declared
        // stable.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        OrdenTrabajoAppVO orden = (OrdenTrabajoAppVO) getGroup(groupPosition);
        // A null root drops the layout params of the XML root, and a new view is inflated on every
        // call.
        View view = LayoutInflater.from(context).inflate(LayoutIds.itemOrder, null);
        ImageView imgExclamation = (ImageView) view.findViewById(ViewIds.exclamationIcon);
        ImageView imgExpand = (ImageView) view.findViewById(ViewIds.expandIcon);
        TextView txtOrdenTitulo = (TextView) view.findViewById(ViewIds.orderTitleText);
        TextView txtOrdenDesc = (TextView) view.findViewById(ViewIds.orderDescriptionText);
        if (isExpanded) {
            imgExpand.setImageResource(DrawableIds.expandedIcon);
        } else {
            imgExpand.setImageResource(DrawableIds.collapsedIcon);
        }

        boolean mostrarComunidad = false;

        Long numero = orden.getOrdenTrabajoVO().getNumOrden();
        String nombreComunidad = orden.getOrdenTrabajoVO().getNombreComunidad();
        // A community name of the form "name;offset" carries an offset that is subtracted from the order number
        if (nombreComunidad.contains(";")) {
            // The text after the first ';' must parse as a long, or NumberFormatException is
            // thrown. For order 1234 with "Centro;100" the title becomes "label 1134 - Centro".
            // With "oculta;100" the number is still reduced but no suffix is shown, and a name
            // without ';' is never shown.
            Long offset = Long.valueOf(nombreComunidad.substring(nombreComunidad.indexOf(';') + 1));
            numero = numero - offset;
            nombreComunidad = nombreComunidad.substring(0, nombreComunidad.indexOf(';'));
            mostrarComunidad = !nombreComunidad.equals("oculta");
        }
        txtOrdenTitulo.setText(context.getResources().getString(ResourceIds.orderLabel) + " " + numero.toString() +
                (mostrarComunidad ? " - " + nombreComunidad : ""));

        txtOrdenDesc.setText(orden.getOrdenTrabajoVO().getDescripcion());

        // Only PENDIENTE and ACCESO_DENEGADO get the pending badge. Every other status gets the OK
        // badge.
        if (orden.getOrdenTrabajoVO().getEstado() == RequestStatus.PENDIENTE ||
            orden.getOrdenTrabajoVO().getEstado() == RequestStatus.ACCESO_DENEGADO) {
            imgExclamation.setBackgroundResource(DrawableIds.statusPendingBackground);
        } else {
            imgExclamation.setBackgroundResource(DrawableIds.statusOkBackground);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        OrdenTrabajoAppVO orden = (OrdenTrabajoAppVO) getGroup(groupPosition);
        EstacionBaseCandadosVO estacion = (EstacionBaseCandadosVO) getChild(groupPosition, childPosition);
        View view = LayoutInflater.from(context).inflate(LayoutIds.itemStation, null);
        TextView txtNombreEstacion = (TextView) view.findViewById(ViewIds.stationNameText);
        txtNombreEstacion.setText(estacion.getNombreEstacionBase());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle valoresBundle = new Bundle();
                // putSerializable needs both objects to be Serializable.
                valoresBundle.putSerializable("orden", orden);
                valoresBundle.putSerializable("estacion", estacion);
                Intent intent = new Intent(context, OrdenSeleccionadaActivity.class);
                intent.putExtra("bundle", valoresBundle);
                ((Activity) view.getContext()).startActivityForResult(intent, 3);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child clicks are handled by the listener set on each row view in getChildView, not by
        // child selection.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // These overrides only delegate to the superclass.
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }
}
