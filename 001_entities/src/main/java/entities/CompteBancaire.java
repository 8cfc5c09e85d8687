/*
 * JPA entity for a bank account: an integer balance, an owning user, a free-text type label and
 * the account's own list of operations. The named queries list accounts or their ids ordered by
 * id, fetch one account by id and list the distinct type labels. crediter and debiter only compute
 * a new balance. The caller must pass it to setSolde and add the matching OperationBancaire to
 * getOperations before merging, or nothing is persisted.
 */
package entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

/**
 * Entity implementation class for Entity: CompteBancaire
 * Savings accounts (CompteEpargne) share its table.
 */
@Entity
@NamedQueries({
		@NamedQuery(name = "CompteBancaire.findAll", query = "SELECT c FROM CompteBancaire c ORDER BY c.id"),
		@NamedQuery(name = "CompteBancaire.findAllId", query = "SELECT c.id FROM CompteBancaire c ORDER BY c.id"),
		@NamedQuery(name = "CompteBancaire.findCompte", query = "SELECT c FROM CompteBancaire c WHERE c.id = :id"),
		@NamedQuery(name = "CompteBancaire.getTypes", query = "SELECT DISTINCT c.type FROM CompteBancaire c") })
public class CompteBancaire implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;

	// Whole units only: toString prints it followed by a euro sign, and there is no fractional
	// part.
	private int solde;

	@ManyToOne
	private Utilisateur proprietaire;

	// With CascadeType.ALL, persisting, merging or removing the account does the same to every
	// operation in this collection. A new OperationBancaire therefore only needs adding here
	// before the account is merged.
	@OneToMany(cascade = CascadeType.ALL)
	private Collection<OperationBancaire> operations = new ArrayList<OperationBancaire>();

	private String type;

	public CompteBancaire() {
	}

	public CompteBancaire(int solde, Utilisateur proprietaire, String type) {
		this.solde = solde;
		this.proprietaire = proprietaire;
		this.type = type;
	}

	public Long getId() {
		return this.id;
	}

	public int getSolde() {
		return this.solde;
	}

	public void setSolde(int solde) {
		this.solde = solde;
	}

	public Utilisateur getProprietaire() {
		return this.proprietaire;
	}

	public Collection<OperationBancaire> getOperations() {
		return this.operations;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * Returns the balance after crediting montant; the caller stores it.
	 */
	public int crediter(int montant) {
		// Example: solde 1000, montant 250 returns 1250, and solde stays 1000 until setSolde is
		// called.
		return this.solde + montant;
	}

	/**
	 * Returns the balance after debiting montant; the caller stores it.
	 */
	public int debiter(int montant) {
		// Example: solde 100, montant 250 returns -150; the result may go below zero.
		return this.solde - montant;
	}

	@Override
	public String toString() {
		// Gives e.g. "N°7 - Compte courant (500€)"; before the entity is persisted id is null and
		// prints as "N°null".
		return ("N°" + this.id + " - " + this.type + " (" + this.solde + "€)");
	}

}
