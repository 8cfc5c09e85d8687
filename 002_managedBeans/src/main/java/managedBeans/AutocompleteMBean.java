package managedBeans;

import java.io.Serializable;
import java.util.List;

import javax.ejb.EJB;
import javax.enterprise.context.SessionScoped;
import javax.inject.Named;

import sessions.GestionnaireCompteBancaire;

/**
 * Managed bean AutocompleteMBean
 * Permet la fonctionnalité d'autocomplétion à partir du gestionnaire de compte bancaire
 */
@Named("autocompleteMBean")
@SessionScoped
public class AutocompleteMBean implements Serializable {
    
    @EJB
    private GestionnaireCompteBancaire gestionnaireCompteBancaire;
    
    /**
     * Holds the field's text for the whole session; complete does not read it.
     */
    private String texte;
    
    public AutocompleteMBean() {}
    
    public String getTexte() {
        return this.texte;
    }
    
    public void setTexte(String text) {
        this.texte = text;
    }
    
    /**
     * Autocompletion d'un paramètre de recherche (type compte)
     * @param query
     * @return 
     */
    public List<String> complete(String query) {
    // The typed query is passed on unchanged, and getTypesComptes alone decides which types match.
    return gestionnaireCompteBancaire.getTypesComptes(query);
    }
}
