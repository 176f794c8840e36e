/*
 * Holds the state of one logged-in user: ids, names, schema, password-change date text and two
 * boolean flags, filled through setters after the implicit no-argument constructor. It is
 * Serializable, and every field is a primitive or a String, so default Java serialization covers
 * all of it.
 */
package metadata.es.controlaccesofacial.modelo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or retyping a field changes it and makes earlier serialized instances fail to
 * deserialize.
 */
public class UsuarioLogin implements Serializable{
	
	/**
	 * The id fields are primitive int, so an unset id reads as 0 rather than null.
	 */
	private int coInUsuarioLogin;
	private String usuario;
	private String tipoUsuario;
	private int coInUsuario;
	private int coInCont;
	private int coInSub;
	private int coInEsquema;
	private String esquema;
	/**
	 * Kept as raw text; no date parsing or format check happens here.
	 */
	private String fechaUltimaModificacionPass;
	private boolean accedeControlAcceso;
	/**
	 * These two names start as empty strings, while usuario, tipoUsuario, esquema and
	 * fechaUltimaModificacionPass start as null, so callers see different defaults for unset text.
	 */
	private String nombreSubcontrata = "";
	private String nombreContratista = "";
	private boolean versionCA;
	
	public int getCoInEsquema() {
		return coInEsquema;
	}
	
	public void setCoInEsquema(int coInEsquema) {
		this.coInEsquema = coInEsquema;
	}
	
	public int getCoInSub() {
		return coInSub;
	}
	
	public void setCoInSub(int coInSub) {
		this.coInSub = coInSub;
	}
	
	public String getEsquema() {
		return esquema;
	}
	
	public void setEsquema(String esquema) {
		this.esquema = esquema;
	}
	
	public int getCoInUsuario() {
		return coInUsuario;
	}
	
	public void setCoInUsuario(int coInUsuario) {
		this.coInUsuario = coInUsuario;
	}
	
	public String getTipoUsuario() {
		return tipoUsuario;
	}
	
	public void setTipoUsuario(String tipoUsuario) {
		this.tipoUsuario = tipoUsuario;
	}
	
	public String getUsuario() {
		return usuario;
	}
	
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getFechaUltimaModificacionPass() {
		return fechaUltimaModificacionPass;
	}

	public void setFechaUltimaModificacionPass(String fechaUltimaModificacionPass) {
		this.fechaUltimaModificacionPass = fechaUltimaModificacionPass;
	}

	public String getNombreSubcontrata() {
		return nombreSubcontrata;
	}

	public void setNombreSubcontrata(String nombreSubcontrata) {
		this.nombreSubcontrata = nombreSubcontrata;
	}

	public int getCoInCont() {
		return coInCont;
	}

	public void setCoInCont(int coInCont) {
		this.coInCont = coInCont;
	}

	public String getNombreContratista() {
		return nombreContratista;
	}

	public void setNombreContratista(String nombreContratista) {
		this.nombreContratista = nombreContratista;
	}

	public int getCoInUsuarioLogin() {
		return coInUsuarioLogin;
	}

	public void setCoInUsuarioLogin(int coInUsuarioLogin) {
		this.coInUsuarioLogin = coInUsuarioLogin;
	}

	public boolean isAccedeControlAcceso() {
		return accedeControlAcceso;
	}

	public void setAccedeControlAcceso(boolean accedeControlAcceso) {
		this.accedeControlAcceso = accedeControlAcceso;
	}
	
	public boolean isVersionCA() {
		return versionCA;
	}

	public void setVersionCA(boolean versionCA) {
		this.versionCA = versionCA;
	}
}
