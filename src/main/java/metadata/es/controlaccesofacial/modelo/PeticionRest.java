/*
 * Collects the fields of one request, mixing employee, device, address and card data, with every
 * value supplied through setters after construction.
 */
package metadata.es.controlaccesofacial.modelo;

public class PeticionRest {
	private String tipoPeticion;
	/**
	 * The Integer fields stay null when unset, and auto-unboxing a null result from getIdEmpleado,
	 * getIdEquipo or getIdTipoTarjeta into an int throws NullPointerException.
	 */
	private Integer idEmpleado;
	private String identificador;
	private Integer idEquipo;
	private String ip;
	private String nombreEmpleado;
	private Integer idTipoTarjeta;
	private String identificadorExterno;
	
	public String getTipoPeticion() {
		return tipoPeticion;
	}

	public void setTipoPeticion(String tipoPeticion) {
		this.tipoPeticion = tipoPeticion;
	}

	public Integer getIdEmpleado() {
		return idEmpleado;
	}

	public void setIdEmpleado(Integer idEmpleado) {
		this.idEmpleado = idEmpleado;
	}

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	public Integer getIdEquipo() {
		return idEquipo;
	}

	public void setIdEquipo(Integer idEquipo) {
		this.idEquipo = idEquipo;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getNombreEmpleado() {
		return nombreEmpleado;
	}

	public void setNombreEmpleado(String nombreEmpleado) {
		this.nombreEmpleado = nombreEmpleado;
	}

	public Integer getIdTipoTarjeta() {
		return idTipoTarjeta;
	}

	public void setIdTipoTarjeta(Integer idTipoTarjeta) {
		this.idTipoTarjeta = idTipoTarjeta;
	}

	public String getIdentificadorExterno() {
		return identificadorExterno;
	}

	public void setIdentificadorExterno(String identificadorExterno) {
		this.identificadorExterno = identificadorExterno;
	}

	/**
	 * The only constructor takes no arguments, so every field starts as null until its setter
	 * runs; callers must not assume any field is present.
	 */
	public PeticionRest() {
		super();
	}
}
