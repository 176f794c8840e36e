package metadata.es.controlaccesofacial.modelo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the readers' server to any request: resultado "0" means failure, mensaje is shown to
 * the user, and the current employees and devices come with it.
 */
public class ResultadoListadoEmpleado {
	private String resultado;
	private String mensaje;
	private List<EmpleadoControlAcceso> empleados;
	private ArrayList<Equipo> equipos;

	public String getResultado() {
		return resultado;
	}
	public String getMensaje() {
		return mensaje;
	}
	public List<EmpleadoControlAcceso> getEmpleados() {
		return empleados;
	}
	public ArrayList<Equipo> getEquipos() {
		return equipos;
	}
}
