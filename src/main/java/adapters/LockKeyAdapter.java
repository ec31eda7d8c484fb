/*
 * Shows one list row per virtual key, with an icon for the key's lock and the key's site code.
 * getView draws each row from the order held in this.orden. It finds the lock whose MAC equals the
 * key's BLE MAC, then picks a bitmap from that lock's equipment type and its open or closed state.
 * The order is copied from the static OrdenSeleccionadaActivity.ordenTrabajo when the adapter is
 * built, and again on each reloadOrden() call. Rows always show that copy, not the static's
 * current value.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarex.candadoble.DrawableIds;
import com.caldarex.candadoble.OrdenSeleccionadaActivity;
import com.caldarex.candadoble.ViewIds;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;

import java.util.ArrayList;
import java.util.List;

import app.model.OpenStatus;

public class LockKeyAdapter extends ArrayAdapter {

    protected int layoutResource;
    protected Context context;

    /**
     * Snapshot of the selected work order, read by every getView call. It must be non-null before
     * the first row is drawn, because getView iterates its getCandados() with no null check.
     */
    private OrdenTrabajoAppVO orden;
    private Handler handler;
    private List items;
    private LlaveVirtualVO virtualKey = null;


    private ArrayList extraList;

    /**
     * The items list is handed to the ArrayAdapter superclass, and the rows come from it through
     * getItem.
     */
    public LockKeyAdapter(Context context, int layoutResource, List items) {

        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.context = context;
        this.handler = new Handler();
        this.virtualKey = null;
        this.items = new ArrayList();
        this.items = items;
        this.extraList = new ArrayList();
        // Copies whatever order is current at construction. A later change to the static is not
        // seen until reloadOrden is called.
        this.orden = OrdenSeleccionadaActivity.ordenTrabajo;
    }

    /**
     * Only re-reads the static order and does not notify the list, so rows already on screen keep
     * their icons until they are redrawn.
     */
    public void  reloadOrden (){
        this.orden = OrdenSeleccionadaActivity.ordenTrabajo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout view;
        // This local shadows the virtualKey field, so every lookup below uses the row's own key.
        LlaveVirtualVO virtualKey = (LlaveVirtualVO) getItem(position);

        // New rows are a LinearLayout wrapper with the layout inflated into it (attachToRoot
        // true). The cast in the else branch relies on every recycled row having been created
        // here.
        if (convertView == null) {

            view = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;

            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(inflater);
            layoutInflater.inflate(layoutResource, view, true);
        } else {
            view = (LinearLayout) convertView;
        }

        // Every bitmap is decoded on each getView call, whether or not the row ends up using it.
        Bitmap greenPadlock = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.padlockOpen);
        Bitmap redPadlock = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.padlockClosed);
        Bitmap orangePadlock = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.cylinderOpen);
        Bitmap grayPadlock = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.cylinderClosed);



        // The names do not follow the drawables here: grayKey holds electricLockOpen and orangeKey
        // holds electricLockClosed.
        Bitmap greenKey = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.keyDepositOpen);
        Bitmap redKey = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.keyDepositClosed);
        Bitmap grayKey = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.electricLockOpen);
        Bitmap orangeKey = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.electricLockClosed);

        Bitmap orangeMiddlePadlock = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.halfCylinderOpen);
        Bitmap grayMiddlePadlock = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.halfCylinderClosed);

        Bitmap greenKeyOpen = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.greenKeyOpen);
        Bitmap redKeyOpen = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.redKeyOpen);
        Bitmap orangeKeyOpen = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.orangeKeyOpen);

        Bitmap receptor433 = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.wiegandReader);
        ImageView characterIcon = (ImageView) view.findViewById(ViewIds.lockIcon);
        TextView siteCodeView = view.findViewById(ViewIds.siteCodeText);

        // Every station's locks are scanned. If no MAC matches, or the key's getLlave() is null,
        // the icon stays cleared, so a reused row does not keep its previous image.
        characterIcon.setImageDrawable(null);
        // The break after a MAC match leaves only the inner loop, so later stations are still
        // scanned. If the same MAC sits in two stations, the last match sets the icon.
        for(EstacionBaseCandadosVO candados : this.orden.getCandados()){


            for (CandadoVO candado : candados.getCandados()){

                // getMac() is the receiver of equals, so each lock needs a non-null MAC. A null
                // key MAC simply never matches.
                if(candado.getMac().equals(virtualKey.getMacBLECandado())) {

                    // A matched lock whose key has no llave sets no icon, but the break still ends
                    // the scan of that station.
                    if(virtualKey.getLlave() != null) {

                        // This is a switch on an enum, so a null equipment type throws
                        // NullPointerException.
                        switch (candado.getTipoEquipo()) {
                            case CANDADO:


                                // The closed image is set first and replaced only when the state
                                // is ABIERTA, so any other state, including null, shows the closed
                                // image.
                                characterIcon.setImageBitmap(redPadlock);
                                if (candado.getEstadoCerradura() == OpenStatus.ABIERTA) {
                                    characterIcon.setImageBitmap(greenPadlock);
                                }
                             break;
                            case CILINDRO:
                                characterIcon.setImageBitmap(grayPadlock);
                                if (candado.getEstadoCerradura() == OpenStatus.ABIERTA) {
                                    characterIcon.setImageBitmap(orangePadlock);                            }
                                break;
                            // Electric locks show orangeKey (electricLockClosed) when not open and
                            // grayKey (electricLockOpen) when open.
                            case CERRADURA_ELECTRICA:
                                characterIcon.setImageBitmap(orangeKey);
                                if (candado.getEstadoCerradura() == OpenStatus.ABIERTA) {
                                    characterIcon.setImageBitmap(grayKey);
                                }
                                break;
                            case DEPOSITO_LLAVES:
                                characterIcon.setImageBitmap(redKey);
                                if (candado.getEstadoCerradura() == OpenStatus.ABIERTA) {
                                    characterIcon.setImageBitmap(greenKey);
                                }
                                break;
                            case MEDIO_CILINDRO:
                                characterIcon.setImageBitmap(grayMiddlePadlock);
                                if (candado.getEstadoCerradura() == OpenStatus.ABIERTA) {
                                    characterIcon.setImageBitmap(orangeMiddlePadlock);
                                }
                                break;
                            // The Wiegand reader shows a single image, whatever its lock state.
                            case LECTOR_WIEGAND:
                                characterIcon.setImageBitmap(receptor433);
                                break;
                            // Unlisted types fall back to the padlock images used for CANDADO.
                            default:

                                characterIcon.setImageBitmap(redPadlock);
                                if (candado.getEstadoCerradura() == OpenStatus.ABIERTA) {
                                    characterIcon.setImageBitmap(greenPadlock);                            }
                                break;
                        }
                    }



                    break;
                }

            }

        }

        // The site code is set whether or not a lock matched.
        siteCodeView.setText(virtualKey.getCodigoSite());

        return view;
    }

}
