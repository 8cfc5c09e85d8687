package managedBeans;

import entities.Utilisateur;

import java.io.Serializable;

import javax.enterprise.context.SessionScoped;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.context.RequestContext;

import sessions.GestionnaireUtilisateur;

/**
 * Managed bean LoginMBean
 * Gère les paramètres de connexion de l'utilisateur courant
 */
@Named("loginMBean")
@SessionScoped
public class LoginMBean implements Serializable {


    /**
     * The container supplies this bean; it is used for both the user lookup and the current user.
     */
    @Inject
    private GestionnaireUtilisateur gestionnaireUtilisateur;
    
    private String username;
    private String password;
    private boolean estConnecte = false;
    private String message = "Veuillez vous identifier";
    
    
    public LoginMBean() {}
    
    public boolean isEstConnecte() {
        return this.estConnecte;
    }

    public void setEstConnecte(boolean estConnecte) {
        this.estConnecte = estConnecte;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String login) {
        this.username = login;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    public boolean estConnecte() {
        return false;
    }
    
    public boolean adminConnecte() {
        return false;
    }
    
    public String deconnexion() {
        // Clears only the flag and the message; username and password keep their values.
        this.estConnecte = false;
        this.message = "Veuillez vous identifier";
        
        return "index";
    }
    
    /**
     * Vérifie que le couple login/mot de passe est valide :
     * - que les champs soient bien remplis
     * - soit que le couple soit admin et le mot de passe d'administration
     *   (paramètre motDePasseAdmin de web.xml)
     * - soit qu'il corresponde à un client existant vis à vis du gestion.
     *   Ci il existe, la session s'ouvre sinon le programme recommence
     * @param actionEvent 
     */
    public void checkLogin(ActionEvent actionEvent) {
        
        RequestContext context = RequestContext.getCurrentInstance();
        FacesMessage msg = null;
        boolean estAdmin = false;
        
        // The checks run in order and the first that holds decides msg. Every branch sets msg, so
        // it is never null at addMessage.
        if (this.username.equals("")) {
            this.estConnecte = false;
            msg = new FacesMessage(FacesMessage.SEVERITY_WARN, "Erreur de saisie", "Veuillez saisir un nom d'utilisateur");
        } else
        
        if (this.password.equals("")) {
            this.estConnecte = false;
            msg = new FacesMessage(FacesMessage.SEVERITY_WARN, "Erreur de saisie", "Veuillez saisir un mot de passe");
        } else
        if (this.username != null && this.password!=null && this.password.equals(FacesContext.getCurrentInstance().getExternalContext().getInitParameter("motDePasseAdmin")) && this.username.equals("admin")) {
            // Reached only when the name is exactly "admin" and the password equals the
            // motDePasseAdmin init parameter. If that parameter is absent it is null and never
            // matches, so "admin" falls through to the database lookup.
            this.estConnecte = true;
            this.gestionnaireUtilisateur.setUtilisateurCourant(this.username);
            this.message = "Connecté en tant qu'administrateur du site";
            
            msg = new FacesMessage(FacesMessage.SEVERITY_INFO, "Bienvenue", "Vous pouvez accéder à la partie administration du site");
            
            estAdmin = true;
        } else { // on récupère le client si il est dans la bd
            // Null when no such user exists, which ends in the error branch.
            Utilisateur u = this.gestionnaireUtilisateur.getUtilisateur(this.username);
            
            /* S'il existe, on vérifie que le mot de passe entré est le même que 
                celui enregistré (non crypté) */
            if ((u != null) && (this.username != null) && (this.password != null) 
                    && (this.password.equals(u.getPassword()))) {
                this.estConnecte = true;
                this.gestionnaireUtilisateur.setUtilisateurCourant(this.username);
                this.message = "Connecté en tant que " + u.getUsername();
                
                msg = new FacesMessage(FacesMessage.SEVERITY_INFO, "Bienvenue", u.getNomComplet());
        
            } else {
                this.estConnecte = false;
                msg = new FacesMessage(FacesMessage.SEVERITY_WARN, "Erreur de connexion", "Nom d'utilisateur ou mot de passe incorrect");
            }
        }
        
        FacesContext.getCurrentInstance().addMessage(null, msg);
        // The client reads these callback parameters once the request completes. estAdmin is true
        // only on the administrator branch.
        context.addCallbackParam("estConnecte", this.estConnecte);
        context.addCallbackParam("estAdmin", estAdmin);
    }
    
    /**
     * détermine si l'utilisateur est l'administrateur du site ou non (si le nom est "admin")
     * @return 
     */
    public boolean estAdmin() {
        
        // Depends on the name alone; estConnecte is not consulted.
        if (this.username != null && this.username.equals("admin")) {
            return true;
        } else {
            return false;
        }
    }

}
