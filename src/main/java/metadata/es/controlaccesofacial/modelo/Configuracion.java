/*
 * Holds a configuration id paired with an IP address string; the only constructor requires both,
 * and setters can change either afterwards.
 */
package metadata.es.controlaccesofacial.modelo;

public class Configuracion {
	private Integer idConfiguracion;
	private String ip;
	
	public Integer getIdConfiguracion() {
		return idConfiguracion;
	}
	public void setIdConfiguracion(Integer idConfiguracion) {
		this.idConfiguracion = idConfiguracion;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public Configuracion(Integer idConfiguracion, String ip) {
		super();
		this.idConfiguracion = idConfiguracion;
		this.ip = ip;
	}
	
	
}
