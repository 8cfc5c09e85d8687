/*
 * JPA entity for one movement on an account: a signed amount, a description and the moment it was
 * made. The two-argument constructor stamps the current time and also stores a formatted text copy
 * of it. The no-argument constructor is left for JPA, which fills the fields back from the table.
 */
package entities;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Entity implementation class for Entity: OperationBancaire
 * The displayed date is written once, when the operation is made.
 */
@Entity
public class OperationBancaire implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;

	/**
	 * Signed: the tests read debits back as negative amounts, e.g. "Débit -250", and credits as
	 * positive.
	 */
	private int montant;
	private String description;
	private String displayDate1;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dateOperation;

	public OperationBancaire() {
	}

	public OperationBancaire(String description, int montant) {
		this.description = description;
		this.montant = montant;
		this.dateOperation = new Date();
		// Formatted from the same Date as dateOperation, so both agree to the second, in the JVM's
		// default time zone.
		this.displayDate1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(this.dateOperation);
	}

	public int getMontant() {
		return this.montant;
	}

	public String getDescription() {
		return this.description;
	}

	public String getDisplayDate1() {
		return this.displayDate1;
	}

}
