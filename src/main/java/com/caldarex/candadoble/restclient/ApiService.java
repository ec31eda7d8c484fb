package com.caldarex.candadoble.restclient;

import J4.d_2;
import L4.a_2;
import L4.f_2;
import L4.o_2;
import L4.t_2;

import com.caldarex.candadoble.objects.InfoAltaCandadoVO;
import com.caldarex.candadoble.objects.ResultInfoUrlsREST;
import com.caldarex.candadoble.objects.ResultWSExt2;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.LogCerraduraVO;
import com.caldarex.vo.estacionbase.NotificacionAccesoVO;
import com.caldarex.vo.estacionbase.OrdenSiteConLlavesSimplesVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import com.caldarex.vo.general.ResultWSExtVO;
import com.caldarex.vo.general.ResultWSVO;
import com.caldarex.vo.usuarios.InfoAccesoExtVO;

import java.util.ArrayList;

/**
 * Every "sesion" parameter carries the jwt.
 */
public interface ApiService {

    @f_2("tecnicos/ordenestecnico")
    d_2<ArrayList<OrdenTrabajoAppVO>> getWorkOrders(@t_2("sesion") String jwt);

    /**
     * Same path as the dated variant, without "fecha".
     */
    @f_2("sites/llavestecnico")
    d_2<ArrayList<OrdenSiteConLlavesSimplesVO>> getTechnicianKeys(@t_2("sesion") String jwt);

    /**
     * Same path as getTechnicianKeys. RestRequests picks this one only when the date string is not
     * empty.
     */
    @f_2("sites/llavestecnico")
    d_2<ArrayList<OrdenSiteConLlavesSimplesVO>> getTechnicianKeysByDate(@t_2("sesion") String jwt, @t_2("fecha") String date);

    /**
     * Order id first, then site id, matching IdPair's first and second.
     */
    @f_2("sites/llavesemplazamiento")
    d_2<ArrayList<LlaveVirtualVO>> getVirtualKeys(@t_2("orden") Long workOrderId, @t_2("idsite") Long siteId, @t_2("sesion") String jwt);

    @o_2("tecnicos/sesionappext")
    d_2<ResultWSExtVO> login(@a_2 InfoAccesoExtVO objeto);

    /**
     * Same request object as login, but a different path and result type.
     */
    @o_2("tecnicos/sesionappextv2")
    d_2<ResultWSExt2> loginV2(@a_2 InfoAccesoExtVO objeto);

    @f_2("sesiones/versionservidor")
    d_2<ResultWSVO> getServerVersion(@t_2("codigoproducto") String codigoProducto, @t_2("tipoapp") Integer tipoApp);

    @f_2("sesiones/urlsmanuales")
    d_2<ResultInfoUrlsREST> getManualUrls();

    /**
     * The jwt travels as "sesion" alongside the list.
     */
    @o_2("sites/candados")
    d_2<ResultWSVO> uploadNotifications( @t_2("sesion") String jwt, @a_2 ArrayList<NotificacionAccesoVO> lista);

    @o_2("sites/logscandado")
    d_2<ResultWSVO> uploadLockLogs(@t_2("sesion") String jwt, @a_2 ArrayList<LogCerraduraVO> listaLogs);

    @o_2("tecnicos/registrarcandado")
    d_2<ResultWSVO> registerLock(@t_2("sesion") String jwt, @a_2 InfoAltaCandadoVO info);
}
