/*
 * Savings-account subtype of CompteBancaire: rows whose discriminator is "Compte épargne" load as
 * this class, which adds an interest rate to the inherited balance, owner and type.
 */
package entities;

import java.io.Serializable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Entity implementation class for Entity: CompteEpargne
 *
 */
@Entity
@DiscriminatorValue(value="Compte épargne")
public class CompteEpargne extends CompteBancaire implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Plain double; nothing in this class applies it to the balance.
	 */
	private double tauxInteret;

	/**
	 * No-argument constructor that JPA needs to instantiate loaded entities.
	 */
	public CompteEpargne() {
		super();
	}
	
	public CompteEpargne(double tauxInteret, int solde, Utilisateur proprietaire, String type) {
		super(solde, proprietaire, type);
		this.tauxInteret = tauxInteret;
	}

	public double getTauxInteret() {
		return this.tauxInteret;
	}

	public void setTauxInteret(double tauxInteret) {
		this.tauxInteret = tauxInteret;
	}
	
	@Override
	public String toString() {
		// Example: id 3, type "Compte épargne", balance 150 gives "N°3 - Compte épargne (150€)";
		// the rate is left out.
		return("N°" + super.getId() + " - " + super.getType() + " (" + super.getSolde() +  "€)");
	}
   
	
	
}
