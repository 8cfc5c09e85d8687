/*
 * JPA entity for a login: username, password, full name and the accounts it owns. Its named
 * queries find users by lowercased username, list or count users, and count or list accounts by
 * reaching through each account's owner. The accounts relation is owned by
 * CompteBancaire.proprietaire, and operations on a user cascade to its accounts.
 */
package entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

/**
 * Entity implementation class for Entity: Utilisateur
 * Several users may share a username, so the key is a generated id.
 */
@Entity
@NamedQueries({
		// lower() is applied only to the stored column, so the match ignores case only if the
		// caller passes :username already lowercased. Example: stored "Prince" matches "prince"
		// but not "Prince".
		@NamedQuery(name = "Utilisateur.findUserByUName", query = "SELECT u FROM Utilisateur u WHERE lower(u.username) = :username"),
		@NamedQuery(name = "Utilisateur.findAll", query = "SELECT u FROM Utilisateur u"),
		@NamedQuery(name = "Utilisateur.findAllByUsername", query = "SELECT u FROM Utilisateur u ORDER BY u.username"),
		@NamedQuery(name = "Utilisateur.getNbComptes", query = "SELECT COUNT(c) FROM CompteBancaire c WHERE lower(c.proprietaire.username) = :username"),
		@NamedQuery(name = "Utilisateur.getComptes", query = "SELECT c FROM CompteBancaire c WHERE lower(c.proprietaire.username) = :username"),
		@NamedQuery(name = "Utilisateur.getNbUsers", query = "SELECT COUNT(u) FROM Utilisateur u") })
public class Utilisateur implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;

	private String username;
	private String password;
	private String nomComplet;

	// mappedBy makes CompteBancaire.proprietaire the owning side, so adding an account here alone
	// does not set its owner column. Removing a user also removes its accounts, which
	// suppressionDunUtilisateur checks.
	@OneToMany(mappedBy = "proprietaire", cascade = CascadeType.ALL)
	private Collection<CompteBancaire> comptes = new ArrayList<CompteBancaire>();

	public Utilisateur() {
	}

	public Utilisateur(String username, String password, String nomComplet) {
		this.username = username;
		this.password = password;
		this.nomComplet = nomComplet;
	}

	public Long getId() {
		return this.id;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}

	public String getNomComplet() {
		return this.nomComplet;
	}

	public Collection<CompteBancaire> getComptes() {
		return this.comptes;
	}

	// Replaces the collection reference itself rather than its contents.
	public void setComptes(Collection<CompteBancaire> comptes) {
		this.comptes = comptes;
	}

}
