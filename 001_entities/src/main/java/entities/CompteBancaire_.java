/*
 * JPA static metamodel of CompteBancaire: the persistence provider fills these static fields at
 * startup, so typed Criteria queries can refer to account attributes without strings.
 */
package entities;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CompteBancaire.class)
public class CompteBancaire_ {

	public static volatile SingularAttribute<CompteBancaire, Long> id;
	public static volatile SingularAttribute<CompteBancaire, Integer> solde;
	public static volatile SingularAttribute<CompteBancaire, Utilisateur> proprietaire;
	/**
	 * A collection attribute, so queries reach the operations through a join rather than a simple
	 * path.
	 */
	public static volatile CollectionAttribute<CompteBancaire, OperationBancaire> operations;
	public static volatile SingularAttribute<CompteBancaire, String> type;

}
