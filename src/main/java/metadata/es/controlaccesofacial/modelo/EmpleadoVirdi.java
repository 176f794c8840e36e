package metadata.es.controlaccesofacial.modelo;

import java.util.Objects;

public class EmpleadoVirdi {
	private Integer userId;
	private Integer uniqueId;
	private String name;
	private Integer idEmpleadoControlAcceso;

	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public Integer getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(Integer uniqueId) {
		this.uniqueId = uniqueId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getIdEmpleadoControlAcceso() {
		return idEmpleadoControlAcceso;
	}
	public void setIdEmpleadoControlAcceso(Integer idEmpleadoControlAcceso) {
		this.idEmpleadoControlAcceso = idEmpleadoControlAcceso;
	}
	
	public EmpleadoVirdi(Integer userId, Integer uniqueId, String name, Integer idEmpleadoControlAcceso) {
		super();
		this.userId = userId;
		this.uniqueId = uniqueId;
		this.name = name;
		this.idEmpleadoControlAcceso = idEmpleadoControlAcceso;
	}

	/**
	 * Instances are equal only when idEmpleadoControlAcceso matches, so List.contains and remove
	 * match by that id alone. A null argument or an argument of another type is not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof EmpleadoVirdi && Objects.equals(this.idEmpleadoControlAcceso, ((EmpleadoVirdi)obj).idEmpleadoControlAcceso);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(idEmpleadoControlAcceso);
	}
	
}
