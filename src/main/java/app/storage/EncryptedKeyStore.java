package app.storage;

import com.caldarex.candadoble.MyApplication;
import com.caldarex.candadoble.objects.Llave;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import storage.crypto.LockKeyStorage;

/**
 * Moves keys of the earlier keys file (objects.Llave) into the encrypted per-order key files of
 * LockKeyStorage (in the app's files folder), grouped by order number and site.
 */
public class EncryptedKeyStore {

    public EncryptedKeyStore(String pathname) {
    }

    public void saveAll(List keys) {
        Map<String, ArrayList<LlaveVirtualVO>> groups = new LinkedHashMap<>();
        for (Object item : keys) {
            Llave llave = (Llave) item;
            LlaveVirtualVO vo = new LlaveVirtualVO();
            vo.setId(llave.getId());
            vo.setCodigoSite(llave.getCodigoSite());
            vo.setLlave(llave.getLlave());
            vo.setMacBLECandado(llave.getMacBLECandado());
            vo.setNivelBateria(llave.getNivelBateria());
            vo.setClaveApp(llave.getClaveApp());
            groups.computeIfAbsent(llave.getIdOrdenTrabajo() + "_" + llave.getIdCodigoSite(), k -> new ArrayList<>()).add(vo);
        }
        for (Map.Entry<String, ArrayList<LlaveVirtualVO>> group : groups.entrySet()) {
            String[] ids = group.getKey().split("_");
            LockKeyStorage.saveKeys(Long.parseLong(ids[0]), Long.parseLong(ids[1]), group.getValue(), MyApplication.getInstance());
        }
    }
}
