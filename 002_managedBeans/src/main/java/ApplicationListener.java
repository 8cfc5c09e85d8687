/*
 * On web application startup, looks up two session beans by their portable global JNDI names and
 * asks the user manager to generate its test data. Both lookups run as field initializers when the
 * container builds the listener, so they finish before contextInitialized is called.
 */
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import sessions.GestionnaireCompteBancaire;
import sessions.GestionnaireUtilisateur;

@WebListener
public class ApplicationListener implements ServletContextListener {
    
    /**
     * Resolved at construction time; if the lookup fails, the listener cannot be created.
     */
    GestionnaireUtilisateur gestionnaireUtilisateur = lookupGestionnaireUtilisateurBean();
    
    GestionnaireCompteBancaire gestionnaireCompteBancaire = lookupGestionnaireCompteBancaireBean();

    
    @Override
    public void contextInitialized(ServletContextEvent sce) {
         /* This method is invoked when the Web Application
         *  is ready to service requests
         */
        gestionnaireUtilisateur.genererJeuTest();
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
         /* This method is invoked when the Web Application
          * is about to be shut down.
          */
    }

    private GestionnaireCompteBancaire lookupGestionnaireCompteBancaireBean() {
        try {
            Context c = new InitialContext();
            // The name follows the java:global/application/module/bean!interface form, which
            // selects the view that implements the named interface.
            return (GestionnaireCompteBancaire) c.lookup("java:global/TP3Banque/TP3Banque-ejb/GestionnaireCompteBancaire!sessions.GestionnaireCompteBancaire");
        } catch (NamingException ne) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "exception caught", ne);
            // Wrapping the checked NamingException lets this method run inside a field
            // initializer.
            throw new RuntimeException(ne);
        }
    }

    private GestionnaireUtilisateur lookupGestionnaireUtilisateurBean() {
        try {
            Context c = new InitialContext();
            return (GestionnaireUtilisateur) c.lookup("java:global/TP3Banque/TP3Banque-ejb/GestionnaireUtilisateur!sessions.GestionnaireUtilisateur");
        } catch (NamingException ne) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "exception caught", ne);
            throw new RuntimeException(ne);
        }
    }
}
