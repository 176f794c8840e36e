/*
 * Describes one device by an id and an identifier string plus three boolean flags, all set
 * together in the constructor and exposed through getters and setters with no checks.
 */
package metadata.es.controlaccesofacial.modelo;

public class Equipo {
	/**
	 * Integer rather than int, so a null id is allowed and must be handled before unboxing.
	 */
	private Integer idEquipo;
	private String identificador;
	private boolean utilizaFacial;
	private boolean utilizaHuella;
	private boolean utilizaHID;

	public Integer getIdEquipo() {
		return idEquipo;
	}
	public void setIdEquipo(Integer idEquipo) {
		this.idEquipo = idEquipo;
	}
	public String getIdentificador() {
		return identificador;
	}
	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}
	public boolean isUtilizaFacial() {
		return utilizaFacial;
	}
	public void setUtilizaFacial(boolean utilizaFacial) {
		this.utilizaFacial = utilizaFacial;
	}
	public boolean isUtilizaHuella() {
		return utilizaHuella;
	}
	public void setUtilizaHuella(boolean utilizaHuella) {
		this.utilizaHuella = utilizaHuella;
	}
	public boolean isUtilizaHID() {
		return utilizaHID;
	}
	public void setUtilizaHID(boolean utilizaHID) {
		this.utilizaHID = utilizaHID;
	}
	
	/**
	 * Only constructor; the three trailing booleans are positional, so swapping them compiles but
	 * assigns the wrong flags.
	 */
	public Equipo(Integer idEquipo, String identificador, boolean utilizaFacial, boolean utilizaHuella,
			boolean utilizaHID) {
		super();
		this.idEquipo = idEquipo;
		this.identificador = identificador;
		this.utilizaFacial = utilizaFacial;
		this.utilizaHuella = utilizaHuella;
		this.utilizaHID = utilizaHID;
	}
	
}
