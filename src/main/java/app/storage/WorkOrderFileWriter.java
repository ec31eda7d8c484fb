package app.storage;

import com.caldarex.candadoble.MyApplication;
import com.caldarex.candadoble.objects.OrdenTrabajoApp;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import storage.crypto.WorkOrderStorage;

/**
 * Moves the orders of the earlier orders file (objects.OrdenTrabajoApp) into WorkOrderStorage's
 * encrypted file (in the app's files folder). Both shapes share their field names except the
 * order itself (ordenTrabajo / ordenTrabajoVO) and dates (Calendar / Date), carried as millis.
 */
public class WorkOrderFileWriter {

    public WorkOrderFileWriter(String pathname) {
    }

    public void saveOrders(List<OrdenTrabajoApp> orders) {
        Gson gson = new GsonBuilder()
                .registerTypeHierarchyAdapter(Calendar.class, (JsonSerializer<Calendar>) (c, t, ctx) -> new JsonPrimitive(c.getTimeInMillis()))
                .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, ctx) -> new JsonPrimitive(d.getTime()))
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, t, ctx) -> new Date(json.getAsLong()))
                .create();
        ArrayList<OrdenTrabajoAppVO> vos = new ArrayList<>();
        for (OrdenTrabajoApp order : orders) {
            JsonObject tree = gson.toJsonTree(order).getAsJsonObject();
            tree.add("ordenTrabajoVO", tree.remove("ordenTrabajo"));
            vos.add(gson.fromJson(tree, OrdenTrabajoAppVO.class));
        }
        WorkOrderStorage.saveOrders(vos, MyApplication.getInstance());
    }
}
