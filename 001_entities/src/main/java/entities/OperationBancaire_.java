/*
 * JPA static metamodel of OperationBancaire, filled by the persistence provider so Criteria
 * queries can name an operation's id, amount, description and dates through typed constants.
 */
package entities;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(OperationBancaire.class)
public class OperationBancaire_ {

	public static volatile SingularAttribute<OperationBancaire, Long> id;
	public static volatile SingularAttribute<OperationBancaire, Integer> montant;
	public static volatile SingularAttribute<OperationBancaire, String> description;
	public static volatile SingularAttribute<OperationBancaire, String> displayDate1;
	public static volatile SingularAttribute<OperationBancaire, Date> dateOperation;

}
