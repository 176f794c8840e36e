/*
 * Carries one employee's identity, job and subcontractor data together with three boolean flags.
 * An instance is built in one call through the twelve-argument constructor, then read or changed
 * through getters and setters. There is no validation and no derived value, so every field returns
 * exactly what was last set.
 */
package metadata.es.controlaccesofacial.modelo;

public class EmpleadoControlAcceso {
	/**
	 * Boxed Integer, so it may be null; unboxing it into an int throws NullPointerException.
	 */
	private Integer coInEmpl;
	private String nombre;
	private String apellido1;
	private String apellido2;
	private String dni;
	private String estadoEmpleado;
	private String puestoTrabajo;
	private String nombreSubcontrata;
	private Integer idSubcontrata;
	/**
	 * The three flags are primitive booleans, so unlike the Integer and String fields they can
	 * never be null.
	 */
	private boolean facial;
	private boolean huella;
	private boolean hid;
	
	public Integer getCoInEmpl() {
		return coInEmpl;
	}
	public void setCoInEmpl(Integer coInEmpl) {
		this.coInEmpl = coInEmpl;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getApellido1() {
		return apellido1;
	}
	public void setApellido1(String apellido1) {
		this.apellido1 = apellido1;
	}
	public String getApellido2() {
		return apellido2;
	}
	public void setApellido2(String apellido2) {
		this.apellido2 = apellido2;
	}
	public String getDni() {
		return dni;
	}
	public void setDni(String dni) {
		this.dni = dni;
	}
	public String getEstadoEmpleado() {
		return estadoEmpleado;
	}
	public void setEstadoEmpleado(String estadoEmpleado) {
		this.estadoEmpleado = estadoEmpleado;
	}
	public String getPuestoTrabajo() {
		return puestoTrabajo;
	}
	public void setPuestoTrabajo(String puestoTrabajo) {
		this.puestoTrabajo = puestoTrabajo;
	}
	public String getNombreSubcontrata() {
		return nombreSubcontrata;
	}
	public void setNombreSubcontrata(String nombreSubcontrata) {
		this.nombreSubcontrata = nombreSubcontrata;
	}
	public Integer getIdSubcontrata() {
		return idSubcontrata;
	}
	public void setIdSubcontrata(Integer idSubcontrata) {
		this.idSubcontrata = idSubcontrata;
	}
	public boolean isFacial() {
		return facial;
	}
	public void setFacial(boolean facial) {
		this.facial = facial;
	}
	public boolean isHuella() {
		return huella;
	}
	public void setHuella(boolean huella) {
		this.huella = huella;
	}
	public boolean isHid() {
		return hid;
	}
	public void setHid(boolean hid) {
		this.hid = hid;
	}
	
	/**
	 * Only constructor, with positional arguments. Adjacent parameters of the same type, such as
	 * apellido1 and apellido2 or facial, huella and hid, still compile if swapped, so check the
	 * order at every call site when adding a field.
	 */
	public EmpleadoControlAcceso(Integer coInEmpl, String nombre, String apellido1, String apellido2, String dni,
			String estadoEmpleado, String puestoTrabajo, String nombreSubcontrata, Integer idSubcontrata,
			boolean facial, boolean huella, boolean hid) {
		super();
		this.coInEmpl = coInEmpl;
		this.nombre = nombre;
		this.apellido1 = apellido1;
		this.apellido2 = apellido2;
		this.dni = dni;
		this.estadoEmpleado = estadoEmpleado;
		this.puestoTrabajo = puestoTrabajo;
		this.nombreSubcontrata = nombreSubcontrata;
		this.idSubcontrata = idSubcontrata;
		this.facial = facial;
		this.huella = huella;
		this.hid = hid;
	}
	
	
}
