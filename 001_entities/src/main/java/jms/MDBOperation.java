/*
 * Message-driven listener on the jms/operationMessages queue: each message carries a serialized
 * CompteBancaire, which is merged so the account state sent with it is written to the database.
 */
package jms;

import entities.CompteBancaire;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * Message-Driven Bean implementation class for: MDBOperation
 *
 */
@MessageDriven(mappedName = "jms/operationMessages", activationConfig = {
		@ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge"),
		@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue")
})
public class MDBOperation implements MessageListener {

	@PersistenceContext(unitName = "TP3Banque-ejbPU")
	private EntityManager em;

	public void onMessage(Message message) {
		// Every message on the queue must be an ObjectMessage; any other kind makes this cast
		// throw ClassCastException.
		ObjectMessage om = (ObjectMessage) message;
		Serializable objectData = null;
		try {
			objectData = om.getObject();
		} catch (JMSException ex) {
			Logger.getLogger(MDBOperation.class.getName()).log(Level.SEVERE, null, ex);
		}
		CompteBancaire cpt = (CompteBancaire) objectData;
		// merge copies the detached account's state onto a managed instance, written when the
		// container transaction around onMessage commits.
		em.merge(cpt);
	}

}
